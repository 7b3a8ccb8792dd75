/*
 * Covers the settings screen: the about page's text and version, and logout. The test seeds data
 * that logout must clear: a NewMessage, a searchRecord row, an account photo and the PROJECTS
 * timestamp. It confirms logout through the exit dialog and checks that LoginActivity opens with
 * the login state, profile, timestamp, tables, photo and push account all cleared. Finally it logs
 * in again to show that login still works after the wipe.
 */
package sea.sailfish.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.activity.BrokerMainActivity;
import sea.sailfish.activity.base.LoginActivity;
import sea.sailfish.app.App;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.base.NewMessage;
import sea.sailfish.utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProgramSetActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Opens its own database handle, counts the rows with COUNT(*) and closes it again. The table
     * name is concatenated into the SQL, so callers pass fixed names.
     */
    private static int rows(String table) {
        YSQLiteDatabase db = new YSQLiteDatabase(RuntimeEnvironment.getApplication());
        int count = db.execScalarInt("SELECT COUNT(*) FROM " + table);
        db.close();
        return count;
    }

    @Test
    public void settingsShowTheAboutPageAndLogoutClearsTheAccountForTheNextLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity main = backend.loginFromStart(Backend.BROKER_PHONE);
        main.findViewById(R.id.main_MY_aunt).performClick();
        Host.settle(main);
        main.findViewById(R.id.my_set).performClick();
        Activity settings = Host.settle(main);
        settings.findViewById(R.id.regard_jjds).performClick();
        Activity about = Host.settle(settings);
        assertEquals(AboutAppActivity.class, about.getClass());
        // The about page's content must contain 房屋经纪服务, and the version line reads 版本号：1.0.
        assertTrue(((TextView) about.findViewById(R.id.content)).getText().toString().contains("房屋经纪服务"));
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());

        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        db.save(new NewMessage());
        db.execSQL("INSERT INTO searchRecord (id, content) VALUES ('1', '滨湖')");
        db.close();
        // Both are asserted present first, so the checks after logout show they were cleared
        // rather than absent from the start.
        assertTrue(FileUtil.isPhotoExists("idfront1.png") && App.getTs("PROJECTS") > 0);
        settings.findViewById(R.id.quit_user).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Logout goes through a confirmation dialog, and its exit button leads to the login
        // screen.
        dialog.findViewById(R.id.exit).performClick();
        Activity login = Host.settle(settings);
        assertEquals(LoginActivity.class, login.getClass());
        assertFalse(App.isLogin());
        assertNull(App.getProfile());
        assertEquals(0, App.getTs("PROJECTS"));
        // The sum is 0 exactly when both tables are empty, because a count cannot be negative.
        assertEquals(0, rows("NewMessage") + rows("searchRecord"));
        assertFalse(FileUtil.isPhotoExists("idfront1.png"));
        // The account entry in the push preferences is removed.
        assertNull(context.getSharedPreferences("push", Context.MODE_PRIVATE).getString("account", null));

        // Logging in again from this login screen reaches BrokerMainActivity, and the account
        // title is filled in once more.
        assertEquals(BrokerMainActivity.class, backend.loginOn(login, Backend.BROKER_PHONE).getClass());
        assertEquals("王经纪", App.getAccountTitle());
    }
}
