/*
 * Plays the Android system's part in Robolectric tests. It starts activities from their intents,
 * records the screens it started in SCREENS, and marks all but the front one stopped, so only that
 * one draws. settle is the main loop: it advances the main looper's clock and runs started
 * services through runServices. It then turns each started activity intent into a new front
 * screen, until none is left. runServices also waits for the app's HTTP client to go idle, so a
 * settled screen has its replies. launch clears SCREENS and mounts external storage before
 * anything else.
 */
package sea.sailfish;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sea.sailfish.service.common.ApiRequestHelper;
import sea.sailfish.utils.FileUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves out: the launcher activity is started from the manifest,
 * activities that the app starts are created and brought to the front, and services that it starts
 * are created and given their start commands, until each has stopped itself, as Android would.
 */
public final class Host {
    /**
     * The screens that the app started, in order; the last one not finishing is in front.
     */
    private static final List<Activity> SCREENS = new ArrayList<>();

    private Host() {
    }

    /**
     * Starts the manifest's launcher activity and lets the app run until its screen settles.
     */
    public static Activity launch() {
        mountExternalStorage();
        Application app = RuntimeEnvironment.getApplication();
        // Screens of an earlier launch in the same test are forgotten, so they no longer count
        // when the front screen is chosen.
        SCREENS.clear();
        return settle(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /**
     * Lets time pass (delayed posts such as the splash run), runs the started services and brings
     * each activity of the app that it starts to the front, until nothing more is started; returns
     * the screen in front. Other apps' screens, such as the system's permission dialog, are not
     * shown.
     */
    public static Activity settle(Activity front) {
        Application app = RuntimeEnvironment.getApplication();
        while (true) {
            stopScreensBehind();
            // Advancing the clock two seconds runs posts due in that time, such as the splash
            // delay. A post delayed longer runs only if another activity starts and the loop comes
            // round again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            runServices();
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Intents without a component, aimed at other apps such as the permission dialog, are
            // skipped and never shown.
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            if (intent == null) {
                return front;
            }
            front = start(intent);
        }
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume and makes it visible, as a
            // newly opened screen.
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            SCREENS.add(screen);
            // The new screen is last in SCREENS, so it becomes the front and the others are
            // stopped.
            stopScreensBehind();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Hands the result that the finished activity set to the activity that started it for a
     * result, as Android does on returning to the caller; returns the screen in front then.
     */
    public static Activity deliverResult(Activity caller, Activity finished) {
        ShadowActivity child = shadowOf(finished);
        // The finished activity's own intent identifies which startActivityForResult call is being
        // answered, so the caller's onActivityResult gets the matching request code.
        shadowOf(caller).receiveResult(finished.getIntent(), child.getResultCode(), child.getResultIntent());
        return settle(caller);
    }

    /**
     * Lets the app's own worker threads post back: runs the main looper until the condition holds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 10 ms and idles the main looper after each sleep, so work posted back from
        // worker threads runs; fails after 20 seconds.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Only the screen in front lays out and draws, as on a device, where the screens behind it are
     * stopped; Robolectric would keep them all running.
     */
    private static void stopScreensBehind() {
        Activity front = null;
        // The front is the last screen that is not finishing; if every screen is finishing, front
        // stays null and all of them are stopped.
        for (Activity screen : SCREENS) {
            if (!screen.isFinishing()) {
                front = screen;
            }
        }
        try {
            for (Activity screen : SCREENS) {
                // getViewRootImpl and setWindowStopped are hidden framework methods reached by
                // reflection; a window that has no root yet is skipped.
                Object root = View.class.getMethod("getViewRootImpl").invoke(screen.getWindow().getDecorView());
                if (root != null) {
                    Method stopped = root.getClass().getDeclaredMethod("setWindowStopped", boolean.class);
                    stopped.setAccessible(true);
                    stopped.invoke(root, screen != front);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static void snapshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: its width and height size the bitmap, and a
        // zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Runs the started services, and waits for the app's requests, until both are done.
     */
    public static void runServices() {
        runServices(20000);
    }

    public static void runServices(long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        // Controllers are keyed by service class name, so a service started again gets another
        // start command on the same instance, as on Android.
        Map<String, ServiceController<? extends Service>> running = new HashMap<>();
        Map<String, Integer> lastStartIds = new HashMap<>();
        long end = System.currentTimeMillis() + timeoutMs;
        // Start ids count up across all services within one call: if A is started, then B, then A
        // again, they get ids 1, 2 and 3, and A's last id is 3.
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
                // A service is destroyed only once it has stopped itself with its latest start id,
                // as stopSelf(int) works; a stop carrying an older id keeps it running for the
                // newer command.
                if (shadow.isStoppedBySelf() && shadow.getStopSelfId() == lastStartIds.get(name)) {
                    running.remove(name).destroy();
                }
            }
            // The loop finishes only when no service runs, no start is pending, the looper has
            // nothing due and no HTTP call is queued or running; otherwise it polls again after 10
            // ms.
            if (running.isEmpty() && shadowOf(app).peekNextStartedService() == null
                    && shadowOf(Looper.getMainLooper()).isIdle() && networkIdle()) {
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

    /**
     * Mounts the external storage that the app's folders are on, as a device has it. Robolectric
     * gives each test a new, unmounted one, while the app's static folder paths (AppConst) keep the
     * first test's; the file provider's cached roots are dropped so that it maps that folder too.
     */
    private static void mountExternalStorage() {
        // The storage root is taken as two folders above the photo folder's path.
        ShadowEnvironment.setExternalStorageDirectory(new File(FileUtil.getPhotoDir()).getParentFile().getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            // Emptying FileProvider's private static cache makes it read its paths again against
            // the storage just mounted.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * No request of the app's HTTP client is queued or running.
     */
    public static boolean networkIdle() {
        try {
            // CLIENT is a private static field of ApiRequestHelper, read by reflection; its
            // dispatcher counts both queued and running calls.
            Field client = ApiRequestHelper.class.getDeclaredField("CLIENT");
            client.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
            return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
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
