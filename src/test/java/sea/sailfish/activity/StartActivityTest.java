/*
 * Drives the app's start routing under Robolectric. A first run shows the greeter screen, whose
 * button leads to login. Later runs open login without a session and the broker main screen with
 * one. A failed location fix is retried on the next start, and the greeter pager and main tabs are
 * rebuilt after recreation. The tests share the Backend rule, the "share" preference isFirstRun,
 * the system properties location.city and location.error, and the static GDLocationUtil.sLocation,
 * so the @After step must reset the last three.
 */
package sea.sailfish.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.activity.base.GreeterActivity;
import sea.sailfish.activity.base.LoginActivity;
import sea.sailfish.amaplocation.GDLocationUtil;
import sea.sailfish.app.App;
import sea.sailfish.fragment.HouseDemandFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Runs after every test so a city, an error code or a cached fix set by one test cannot steer
     * the next test's start.
     */
    @After
    public void unlocate() {
        System.clearProperty("location.city");
        System.clearProperty("location.error");
        // Nulling the cached fix makes the next start locate again instead of reusing a location
        // from an earlier test.
        GDLocationUtil.sLocation = null;
    }

    @Test
    public void theFirstStartShowsTheGuideThenLogin() {
        GreeterActivity guide = (GreeterActivity) Host.launch();
        guide.findViewById(R.id.greet_button).performClick();
        assertEquals(LoginActivity.class, Host.settle(guide).getClass());
    }

    @Test
    public void aLaterStartGoesToLoginWithoutATokenAndToTheMainScreenWithOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writing isFirstRun false with commit() stores it before the launch below reads it, so
        // the start skips the greeter.
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        assertEquals(LoginActivity.class, Host.launch().getClass());

        backend.login(Backend.BROKER_PHONE);
        assertEquals(BrokerMainActivity.class, Host.launch().getClass());
        // The test expects a start with a session to have a positive timestamp for "/api/setting"
        // while "TRANSSUPPLY" stays at 0.
        assertTrue(App.getTs("TRANSSUPPLY") == 0 && App.getTs("/api/setting") > 0);
    }

    @Test
    public void aStartAfterAFailedFixLocatesAgainAndKeepsTheCity() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        // First start: the cache is empty and location.error is set, so the fix fails; the second
        // start runs with the city set and must locate again and store it under "cityname".
        GDLocationUtil.sLocation = null;
        System.setProperty("location.error", "12");
        Host.launch();
        System.clearProperty("location.error");
        System.setProperty("location.city", "南京市");
        Host.launch();
        assertEquals("南京市", App.getString("cityname"));
    }

    @Test
    public void theGuideAndTheMainScreenComeBackWhole() throws Exception {
        ActivityController<GreeterActivity> guide = Robolectric.buildActivity(GreeterActivity.class).setup();
        ((ViewPager) guide.get().findViewById(R.id.greet_paget)).setCurrentItem(2, false);
        guide.recreate();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the page-2 fragment that the recreated pager restored.
        Fragment last = guide.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.greet_paget + ":2");
        assertEquals(guide.get().getString(R.string.greettitle3), ((TextView) last.getView().findViewById(R.id.greet_title)).getText().toString());

        backend.login(Backend.BROKER_PHONE);
        ActivityController<BrokerMainActivity> main = Robolectric.buildActivity(BrokerMainActivity.class).setup();
        // Switching tabs before recreation gives the restored fragment manager more than one tab
        // fragment to bring back.
        main.get().findViewById(R.id.main_MY_aunt).performClick();
        Host.settle(main.get());
        main.recreate();
        Host.settle(main.get());
        List<Class<?>> shown = new ArrayList<>();
        int tabs = 0;
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fragent) {
                tabs++;
                if (!fragment.isHidden()) {
                    shown.add(fragment.getClass());
                }
            }
        }
        // Exactly two fragments in the R.id.fragent container means recreation reused the saved
        // tabs instead of adding copies, and only HouseDemandFragment is expected to be unhidden.
        assertEquals(2, tabs);
        assertEquals(Collections.singletonList(HouseDemandFragment.class), shown);
    }
}
