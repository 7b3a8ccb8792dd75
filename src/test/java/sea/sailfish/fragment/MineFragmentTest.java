/*
 * Logs a broker in from the start screen, opens the mine tab and checks the role and name it
 * shows, then opens the account page and checks the phone and role there.
 */
package sea.sailfish.fragment;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.activity.mine.MyAccountActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Reads the text of a TextView found by id on the given activity.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theMineTabShowsRoleAndNameAndOpensTheAccountPage() throws Exception {
        // loginFromStart returns the main activity that is showing after login.
        Activity main = backend.loginFromStart(Backend.BROKER_PHONE);
        main.findViewById(R.id.main_MY_aunt).performClick();
        Host.settle(main);
        assertEquals("经纪人", text(main, R.id.my_status));
        assertEquals("王经纪", text(main, R.id.my_anme));

        main.findViewById(R.id.my_details).performClick();
        // Host.settle returns the activity now in front, which must be the account page started by
        // the click.
        Activity account = Host.settle(main);
        assertEquals(MyAccountActivity.class, account.getClass());
        assertEquals(Backend.BROKER_PHONE, text(account, R.id.my_phont));
        assertEquals("经纪人", text(account, R.id.my_role));
    }
}
