/*
 * Checks the work done when the app starts after login. A crash cached by the uncaught-exception
 * path is sent to /api/elog and then cleared. The device info is posted, the dictionaries and
 * profile are fetched, the push account is saved and the profile photos are downloaded. The
 * location.city and push.channel system properties steer the location and push paths, and
 * GDLocationUtil.sLocation is a static shared across tests. That is why reset clears all three
 * after every test.
 */
package sea.sailfish.service.base;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.amaplocation.GDLocationUtil;
import sea.sailfish.app.App;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.MyCache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartServicesTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void reset() {
        System.clearProperty("location.city");
        System.clearProperty("push.channel");
        GDLocationUtil.sLocation = null;
    }

    @Test
    public void theStartSendsTheCrashAndDeviceAndFetchesSettingsDictionariesAndProfile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The thread dies from an uncaught exception, and join waits until its handling has
        // finished, so crashTitle is in the cache before the check.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        assertEquals("java.lang.IllegalStateException: boom", MyCache.get(context).getAsString("crashTitle"));

        backend.loginFromStart(Backend.BROKER_PHONE);
        Map<String, Object> crash = backend.lastReceived("/api/elog");
        assertEquals("java.lang.IllegalStateException: boom", crash.get("crash"));
        // The stack trace is sent as text in the standard format, with "\n\tat " before each
        // frame.
        assertTrue(((String) crash.get("stackTrace")).contains("\n\tat "));
        assertNull(MyCache.get(context).getAsString("crashTitle"));

        Map<String, Object> device = backend.lastReceived("/api/device_info");
        assertEquals(App.getDeviceSessionId(), device.get("uuid"));
        // 5000000001 is the account id the backend serves for the broker phone, and the profile's
        // ida is that id with an "A" in front.
        assertEquals(5000000001L, ((Number) device.get("accountId")).longValue());
        // The image prefix points at the local test backend, whose port changes from run to run.
        assertTrue(App.getDictOfString("imgPrefix").matches("http://localhost:\\d+/files/"));
        assertArrayEquals(new String[]{"住宅", "商铺", "写字楼"}, App.getDictOfStringArray("bldType"));

        assertEquals("A5000000001", App.getProfile().getIda());
        assertEquals("A5000000001", context.getSharedPreferences("push", Context.MODE_PRIVATE).getString("account", null));
        for (String photo : Arrays.asList("idfront1.png", "idreverse1.png", "idwork1.png")) {
            assertTrue(FileUtil.isPhotoExists(photo));
        }
    }

    @Test
    public void withThePushChannelOffTheProfilePhotosAreStillFetched() throws Exception {
        // With the push channel off, the photo download must still run, so the deleted front photo
        // reappears.
        System.setProperty("push.channel", "off");
        FileUtil.deletePhotoFile("idfront1.png");
        backend.loginFromStart(Backend.BROKER_PHONE);
        assertTrue(FileUtil.isPhotoExists("idfront1.png"));
    }

    @Test
    public void theProjectsAreSyncedForTheCityLocatedDuringTheSync() throws Exception {
        // With no cached location, the service must get the city while it runs, and it gets "南京市"
        // from the property.
        GDLocationUtil.sLocation = null;
        System.setProperty("location.city", "南京市");
        backend.login(Backend.BROKER_PHONE);
        Context context = RuntimeEnvironment.getApplication();
        context.startService(new Intent(context, GetFacilityInformService.class));
        Host.runServices();
        // The backend has no projects for 南京市, so ProjectList is cached with an empty projects
        // list rather than left as it was.
        assertEquals(Collections.emptyList(), ((Map<?, ?>) MyCache.get(context).getAsObject("ProjectList")).get("projects"));
    }

    @Test
    public void callersThatAskBeforeTheFixAllReceiveIt() {
        GDLocationUtil.sLocation = null;
        System.setProperty("location.city", "南京市");
        List<String> cities = new ArrayList<>();
        // Both requests are made before any location exists; after the main looper runs, each
        // callback must have received the same city.
        GDLocationUtil.getLocation(location -> cities.add(location.getCity()));
        GDLocationUtil.getLocation(location -> cities.add(location.getCity()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("南京市", "南京市"), cities);
    }
}
