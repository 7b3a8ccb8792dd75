package sea.sailfish.activity;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.activity.base.GreeterActivity;
import sea.sailfish.activity.base.LoginActivity;
import sea.sailfish.app.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void theFirstStartShowsTheGuideThenLogin() {
        GreeterActivity guide = (GreeterActivity) Host.launch();
        guide.findViewById(R.id.greet_button).performClick();
        assertEquals(LoginActivity.class, Host.settle(guide).getClass());
    }

    @Test
    public void aLaterStartGoesToLoginWithoutATokenAndToTheMainScreenWithOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        assertEquals(LoginActivity.class, Host.launch().getClass());

        backend.login(Backend.BROKER_PHONE);
        assertEquals(BrokerMainActivity.class, Host.launch().getClass());
        assertTrue(App.getTs("TRANSSUPPLY") == 0 && App.getTs("/api/setting") > 0);
    }
}
