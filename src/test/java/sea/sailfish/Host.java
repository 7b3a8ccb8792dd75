package sea.sailfish;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves out: services that the app starts are created and given
 * their start commands, as Android would, until each has stopped itself.
 */
public final class Host {
    private Host() {
    }

    public static void runServices() {
        runServices(20000);
    }

    public static void runServices(long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, ServiceController<? extends Service>> running = new HashMap<>();
        Map<String, Integer> lastStartIds = new HashMap<>();
        long end = System.currentTimeMillis() + timeoutMs;
        int startId = 0;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> controller = running.get(name);
                if (controller == null) {
                    controller = Robolectric.buildService(serviceClass(name), intent).create();
                    running.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
                lastStartIds.put(name, startId);
            }
            for (String name : running.keySet().toArray(new String[0])) {
                ShadowService shadow = shadowOf(running.get(name).get());
                if (shadow.isStoppedBySelf() && shadow.getStopSelfId() == lastStartIds.get(name)) {
                    running.remove(name).destroy();
                }
            }
            if (running.isEmpty() && shadowOf(app).peekNextStartedService() == null
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("services still running: " + running.keySet());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
