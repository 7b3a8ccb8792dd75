package sea.sailfish.service.common;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import sea.sailfish.Host;
import sea.sailfish.app.App;
import sea.sailfish.model.eventbean.DistrictDataUpdateEvent;
import sea.sailfish.service.base.LocationBusinessService;
import sea.sailfish.utils.MyCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BaseSyncServiceTest {
    private HttpServer server;
    private volatile String reply;
    private int events;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("api.base", "http://localhost:" + server.getAddress().getPort());
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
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
        reply = "{\"errCode\":0,\"status\":1,\"ts\":1700000000000,\"district\":{\"蜀山区\":1,\"包河区\":2}}";
        locate();
        assertEquals("合肥市", App.getCity().getCurCity());
        assertEquals("包河区;蜀山区", MyCache.get(RuntimeEnvironment.getApplication()).getAsString("district:合肥市"));
        assertEquals(1, events);
    }

    @Test
    public void anErrorReplyStopsTheChain() {
        reply = "{\"errCode\":1,\"errMsg\":\"城市不存在\"}";
        locate();
        assertEquals("合肥市", App.getCity().getCurCity());
        assertNull(MyCache.get(RuntimeEnvironment.getApplication()).getAsString("district:合肥市"));
        assertEquals(0, events);
    }
}
