/*
 * JUnit rule that runs the back-end server for one test and drives it as the app's user, its back
 * office or another device would. before resets the app's event bus, starts the server and points
 * api.base at it, and after stops it. post sends through the app's own RequestService, and login,
 * store and start build on post. lastCode reads login codes from the SMS text that the server
 * prints into sms. A test logs in through this rule before it opens screens through Host.
 */
package sea.sailfish;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import sea.sailfish.app.App;
import sea.sailfish.service.common.RequestService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The back-end stand-in, started for one test on a free port that api.base points at.
 */
public class Backend extends ExternalResource {
    public static final String BROKER_PHONE = "13800000001";
    /**
     * Collects everything the server prints as its SMS gateway; lastCode searches this text.
     */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    private BackendServer server;

    @Override
    protected void before() throws Exception {
        // Each test runs the app as a new process would: screens of earlier tests hear no events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Nulling the static field makes the next EventBus.getDefault() build a new bus, so
        // subscribers registered by earlier tests are dropped.
        bus.set(null, null);
        // Port 0 lets the server pick a free port, which is read back with getPort; uploaded files
        // go to a fresh temporary folder.
        server = new BackendServer(0, Files.createTempDirectory("files").toFile(), new PrintStream(sms, true, "UTF-8"));
        System.setProperty("api.base", "http://localhost:" + server.getPort());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * The last body that the stand-in stored from a post to the path (feedback, error log or device
     * info), or null.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> lastReceived(String path) {
        List<Object> received = server.received(path);
        // Posts are kept in arrival order, so the last element is the latest; the cast assumes
        // each stored body is a map.
        return received.isEmpty() ? null : (Map<String, Object>) received.get(received.size() - 1);
    }

    /**
     * The last login code that the SMS gateway sent to the phone.
     */
    public String lastCode(String phone) throws Exception {
        Matcher matcher = Pattern.compile("SMS to " + phone + ": login code (\\d{6})").matcher(sms.toString("UTF-8"));
        String code = null;
        // The log holds every SMS of the test, so the loop keeps the last match: after two code
        // requests, the second code is returned. The result is null when no code went to that
        // phone.
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }

    /**
     * The project's back office: the reviewer with the phone gives the task a status.
     */
    public void review(String phone, long taskId, String status) {
        server.review(phone, taskId, status);
    }

    /**
     * Runs the steps while the stand-in holds back its answers, as a slow network does: what the
     * app sent meanwhile is answered after them.
     */
    public void holding(Runnable steps) {
        // The server object's monitor is held for the whole run of the steps.
        synchronized (server) {
            steps.run();
        }
    }

    /**
     * Posts through the app's RequestService and waits for the reply; an error reply gives the
     * handler's message code under "arg1" and its text under "obj".
     */
    public static HashMap<String, Object> post(String url, Map<String, Object> body) {
        final AtomicReference<HashMap<String, Object>> reply = new AtomicReference<>();
        // Error replies arrive as a Message on this main-looper handler, and successful ones
        // through the callback; either sets reply and ends the wait.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                HashMap<String, Object> error = new HashMap<>();
                error.put("arg1", msg.arg1);
                error.put("obj", msg.obj);
                reply.set(error);
            }
        };
        RequestService.postObjectAsync(url, body, handler, reply::set);
        long end = System.currentTimeMillis() + 10000;
        // Idling the main looper delivers the handler's message and any callback posted there, and
        // yield gives the request thread time to run. After 10 seconds with no reply, null is
        // returned.
        while (reply.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return reply.get();
    }

    /**
     * Logs the phone in through the login endpoints, as LoginActivity does.
     */
    public void login(String phone) throws Exception {
        HashMap<String, Object> body = new HashMap<>();
        body.put("phone", phone);
        // The code request's reply carries the uuid that verify needs together with the code; the
        // SMS is read only after that post has returned.
        body.put("uuid", post("/api/login/code", body).get("uuid"));
        body.put("code", lastCode(phone));
        App.depositToken((String) post("/api/login/verify", body).get("token"), phone);
    }

    /**
     * Skips the guide, logs the phone in and starts the app from its launcher, as a returning user
     * would; returns the screen it lands on.
     */
    public Activity start(String phone) throws Exception {
        // commit writes synchronously, so the app started next already reads isFirstRun as false.
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstRun", false).commit();
        login(phone);
        return Host.launch();
    }

    /**
     * Stores a row on the stand-in as another device of the logged-in account does, through the
     * table's sync endpoint (e.g. "transsupply" with "createSupplies"); returns the id it got.
     */
    public static long store(String table, String createKey, Map<String, Object> row) {
        HashMap<String, Object> body = new HashMap<>();
        body.put(createKey, Collections.singletonList(row));
        // The body is {createKey: [row]}. The reply's result.idMap maps the sent row to its new
        // id, and with one row its only value is that id.
        Map<?, ?> idMap = (Map<?, ?>) ((Map<?, ?>) post("/api/" + table + "/sync", body).get("result")).get("idMap");
        return ((Number) idMap.values().iterator().next()).longValue();
    }

    /**
     * A JSON object from key, value pairs.
     */
    public static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        // Arguments alternate key and value, and LinkedHashMap keeps their order; an odd count
        // throws when the last value is read past the end.
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /**
     * Starts the app (past the guide) and logs the phone in on its login screen.
     */
    public Activity loginFromStart(String phone) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstRun", false).commit();
        return loginOn(Host.launch(), phone);
    }

    /**
     * Logs the phone in on the login screen with the code that the SMS carried, as a user would;
     * returns the screen it lands on.
     */
    public Activity loginOn(Activity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.login_number)).setText(phone);
        login.findViewById(R.id.login_huocode).performClick();
        // Settling runs the code request, so the SMS is in the log before lastCode reads it.
        Host.settle(login);
        ((EditText) login.findViewById(R.id.login_code)).setText(lastCode(phone));
        login.findViewById(R.id.login_button).performClick();
        return Host.settle(login);
    }
}
