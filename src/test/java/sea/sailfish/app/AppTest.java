/*
 * Tests the application's start-up setup and its account state. The checks cover the database
 * file, the audio and photo folders and the table count, and how a login token becomes the account
 * id, phone and role. They also cover the title and company fallbacks when a profile is saved, and
 * that a malformed token clears the account. Tokens are built by token() and handed to
 * App.depositToken; the accessors read back what that stored.
 */
package sea.sailfish.app;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.base.AccountProfile;
import sea.sailfish.utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Builds a three-part dot-separated token whose middle part is the JSON payload in URL-safe
     * Base64 without padding or wrapping; the outer parts are fixed.
     */
    static String token(String payload) {
        return "h." + Base64.encodeToString(payload.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".s";
    }

    @Test
    public void onCreateMakesTheDatabaseAndFolders() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context.getDatabasePath("jingjidashi.db").exists());
        assertTrue(new File(FileUtil.getAudioDir()).isDirectory());
        assertTrue(new File(FileUtil.getPhotoDir()).isDirectory());
        YSQLiteDatabase db = new YSQLiteDatabase(context);
        // Counts the app's tables, leaving out android_metadata, which Android adds on its own; 13
        // are expected.
        assertEquals(Integer.valueOf(13), db.execScalarInt("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name <> 'android_metadata'"));
        db.close();
    }

    @Test
    public void depositTokenStoresTheAccountAndTheRoleOfHighestPriority() {
        // 4294967297 is 2^32 + 1, beyond int range, so getAccountId must keep the full long.
        assertTrue(App.depositToken(token("{\"acc_id\":4294967297,\"roles\":[\"经纪公司老板\",\"经纪人\"]}"), "13800000001"));
        assertTrue(App.isLogin());
        assertEquals(4294967297L, App.getAccountId());
        assertEquals("13800000001", App.getAccountPhone());
        // With 经纪公司老板 and 经纪人 the role is Broker, yet isFirmManager is still true, so the
        // firm-manager flag is tracked apart from the role.
        assertEquals(AppConst.Broker, App.getAccountRole());
        assertTrue(App.isBroker());
        assertTrue(App.isFirmManager());

        App.depositToken(token("{\"acc_id\":4294967298,\"roles\":[\"经纪人\",\"置业顾问\",\"销秘\"]}"), "13800000002");
        assertEquals(AppConst.SalesAssitant, App.getAccountRole());
        assertFalse(App.isBroker());

        // Each row gives a role list and the role expected; together with the cases above they
        // rank 运营专员 over 项目总 over 销秘 over 置业顾问 over 经纪人 over 经纪公司老板. An empty list falls back to
        // Broker.
        String[][] rolesAndDefault = {{"[\"销秘\",\"项目总\",\"运营专员\"]", AppConst.PlatManager},
                {"[\"置业顾问\",\"销秘\",\"项目总\"]", AppConst.ProjectManager}, {"[\"经纪人\",\"置业顾问\"]", AppConst.Consultant},
                {"[\"经纪公司老板\"]", AppConst.FirmManager}, {"[]", AppConst.Broker}};
        for (String[] each : rolesAndDefault) {
            App.depositToken(token("{\"acc_id\":4294967299,\"roles\":" + each[0] + "}"), "13800000003");
            assertEquals(each[1], App.getAccountRole());
        }
    }

    @Test
    public void theTitleFallsBackToThePhoneAndTheCompanyToEmptyWithoutAProfile() {
        App.depositToken(token("{\"acc_id\":4294967297,\"roles\":[\"经纪人\"]}"), "13800000001");
        // Without a saved profile the title is the login phone and the company is empty.
        assertEquals("13800000001", App.getAccountTitle());
        assertEquals("", App.getAccountCompany());

        AccountProfile profile = new AccountProfile();
        profile.setTitle("");
        profile.setCompany("安居经纪");
        App.saveProfile(profile);
        // An empty profile title still falls back to the phone, while a non-empty company is used.
        assertEquals("13800000001", App.getAccountTitle());
        assertEquals("安居经纪", App.getAccountCompany());
        profile.setTitle("王经纪");
        App.saveProfile(profile);
        assertEquals("王经纪", App.getAccountTitle());
    }

    @Test
    public void aTokenThatIsNotThreePartsClearsTheAccount() {
        App.depositToken(token("{\"acc_id\":4294967297,\"roles\":[\"经纪人\"]}"), "13800000001");
        // "not-a-token" has no dots, so it is not three parts; the call returns false and clears
        // the login and the phone.
        assertFalse(App.depositToken("not-a-token", "13800000001"));
        assertFalse(App.isLogin());
        assertNull(App.getAccountPhone());
    }
}
