/*
 * Tests the login screen. The @Before step clears the first-run flag, so a launch lands on login.
 * enter types a phone number and requests a code. After settling, it fills in either the given
 * code or, when the code is null, the backend's last code for that number. It then taps login and
 * returns whatever screen is showing. The tests check a broker login that reaches all four main
 * tabs, and the refusals for a wrong code and for an invalid number.
 */
package sea.sailfish.activity.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.activity.BrokerMainActivity;
import sea.sailfish.app.App;
import sea.sailfish.fragment.HomeSupplyFragment;
import sea.sailfish.fragment.HouseDemandFragment;
import sea.sailfish.fragment.MineFragment;
import sea.sailfish.fragment.ProjectFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public Backend backend = new Backend();
    private Activity login;

    @Before
    public void startAtLogin() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        login = Host.launch();
        assertEquals(LoginActivity.class, login.getClass());
    }

    private Activity enter(String phone, String code) throws Exception {
        ((EditText) login.findViewById(R.id.login_number)).setText(phone);
        login.findViewById(R.id.login_huocode).performClick();
        Host.settle(login);
        ((EditText) login.findViewById(R.id.login_code)).setText(code == null ? backend.lastCode(phone.replace(" ", "")) : code);
        login.findViewById(R.id.login_button).performClick();
        return Host.settle(login);
    }

    @Test
    public void aBrokerLogsInWithTheSmsCodeAndLandsOnTheMainScreen() throws Exception {
        Activity main = enter("138 0000 0001", null);
        assertEquals(BrokerMainActivity.class, main.getClass());
        assertTrue(App.isBroker());
        assertEquals("王经纪", App.getProfile().getTitle());
        // Each tab's fragment is created only by visiting it, so all four are clicked before the
        // fragment classes are gathered.
        for (int tab : new int[]{R.id.main_KH_aunt, R.id.main_FY_aunt, R.id.main_XF_aunt, R.id.main_MY_aunt}) {
            main.findViewById(tab).performClick();
        }
        Host.settle(main);
        List<Class<?>> tabs = new ArrayList<>();
        for (Fragment fragment : ((BrokerMainActivity) main).getSupportFragmentManager().getFragments()) {
            tabs.add(fragment.getClass());
        }
        assertTrue(tabs.containsAll(Arrays.asList(HouseDemandFragment.class, HomeSupplyFragment.class,
                ProjectFragment.class, MineFragment.class)));
    }

    @Test
    public void aWrongCodeOrAnInvalidPhoneIsRefused() throws Exception {
        // The sent code always differs from the real one: "111111" if the real code is "000000",
        // otherwise "000000". Staying on login means enter returns the same activity.
        assertEquals(login, enter("13800000001", "000000".equals(backend.lastCode("13800000001")) ? "111111" : "000000"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isLogin());

        ((EditText) login.findViewById(R.id.login_number)).setText("12345");
        login.findViewById(R.id.login_huocode).performClick();
        assertEquals("请输入有效的手机号!", ShadowToast.getTextOfLatestToast());
    }
}
