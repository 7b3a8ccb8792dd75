package sea.sailfish.service.common;

import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.app.App;
import sea.sailfish.model.eventbean.DistrictDataUpdateEvent;
import sea.sailfish.service.base.LocationBusinessService;
import sea.sailfish.utils.MyCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BaseSyncServiceTest {
    @Rule
    public Backend backend = new Backend();
    private int events;

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onDistrict(DistrictDataUpdateEvent event) {
        events++;
    }

    private void locate() {
        Context context = RuntimeEnvironment.getApplication();
        context.startService(new Intent(context, LocationBusinessService.class).putExtra("isGPS", 1));
        Host.runServices();
    }

    @Test
    public void eachTaskRunsAfterThePreviousOneSucceeds() {
        locate();
        assertEquals("合肥市", App.getCity().getCurCity());
        assertEquals("包河区;庐阳区;瑶海区;蜀山区", MyCache.get(RuntimeEnvironment.getApplication()).getAsString("district:合肥市"));
        assertEquals(1, events);
    }

    @Test
    public void aFailedRequestStopsTheChain() {
        System.setProperty("api.base", "http://localhost:1");
        locate();
        assertEquals("合肥市", App.getCity().getCurCity());
        assertNull(MyCache.get(RuntimeEnvironment.getApplication()).getAsString("district:合肥市"));
        assertEquals(0, events);
    }
}
