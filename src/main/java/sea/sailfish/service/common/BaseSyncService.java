/*
 * onStartCommand and the send methods only post messages to handler, so the chain advances one
 * message at a time on the HandlerThread created in onCreate. taskIndex is -1 while idle and
 * otherwise points at the running task. Each start clears paraMap and runs the subclass's init
 * with its intent before task 0. Subclasses fill taskNames and parameters in init, and every task
 * must end with exactly one success or failure message; a second success would skip the next task.
 */
package sea.sailfish.service.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import sea.sailfish.utils.ToastUtil;

/**
 * Runs the subclass's taskNames in order on a worker thread. A task ends with sendSuccessMessage,
 * which moves on to the next task, or with sendFailureMessage, which stops the chain; an error
 * message that RequestService sends to handler (arg1 < 0) stops it too. By default a task name
 * calls the subclass's method of that name, and a name with no method is skipped. A start during a
 * running chain waits for it to end; the service stops when no start is left.
 */
public abstract class BaseSyncService extends Service {
    private static final int MSG_START = 1;
    private static final int MSG_SUCCESS = 2;
    private static final int MSG_FAILURE = 3;

    protected String LOG_TAG = getClass().getSimpleName();
    protected Map<String, Object> paraMap = new HashMap<>();
    protected String[] taskNames = new String[0];
    protected Handler handler;

    private HandlerThread thread;
    /**
     * Pending starts in arrival order; each holds the start intent in obj and the start ID in
     * arg1.
     */
    private final LinkedList<Message> starts = new LinkedList<>();
    private int taskIndex = -1;
    /**
     * ID of the newest start received; stopSelf with this ID stops the service only if no later
     * start has arrived.
     */
    private int lastStartId;

    protected abstract void init(Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread(LOG_TAG);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onChainMessage(msg);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the service is not restarted for these starts if its process is
        // killed.
        handler.obtainMessage(MSG_START, startId, 0, intent).sendToTarget();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages that are already due run before the thread ends.
        thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void sendSuccessMessage() {
        sendSuccessMessage(null);
    }

    /**
     * text, when given, is shown to the user.
     */
    protected void sendSuccessMessage(String text) {
        handler.obtainMessage(MSG_SUCCESS, text).sendToTarget();
    }

    protected void sendFailureMessage() {
        handler.obtainMessage(MSG_FAILURE).sendToTarget();
    }

    protected String getStringPara(String key) {
        return (String) paraMap.get(key);
    }

    protected void appendStringList(String key, List<String> items) {
        List<String> list = (List<String>) paraMap.get(key);
        if (list == null) {
            list = new ArrayList<>();
            paraMap.put(key, list);
        }
        list.addAll(items);
    }

    protected void syncByName(String taskName) {
        Method method;
        try {
            // getDeclaredMethod finds only no-argument methods declared by the concrete subclass
            // itself, private ones included; inherited methods are not found and count as missing.
            method = getClass().getDeclaredMethod(taskName);
        } catch (NoSuchMethodException e) {
            Log.w(LOG_TAG, "没有此任务，跳过：" + taskName);
            // A missing task counts as done, so the chain moves on.
            sendSuccessMessage();
            return;
        }
        method.setAccessible(true);
        try {
            method.invoke(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the task are unwrapped and rethrown unchecked, so runTask can
            // catch them and fail the chain.
            throw new RuntimeException(e.getCause());
        }
    }

    private void onChainMessage(Message msg) {
        if (msg.what == MSG_START) {
            // The Looper recycles msg after handleMessage returns, so a copy is queued instead.
            starts.add(Message.obtain(msg));
            lastStartId = msg.arg1;
            if (taskIndex < 0) {
                startNext();
            }
        } else if (taskIndex < 0) {
            // A success or failure that arrives after the chain has ended, such as a late reply,
            // is dropped.
            Log.w(LOG_TAG, "任务链已结束，忽略消息");
        } else if (msg.what == MSG_SUCCESS) {
            show((String) msg.obj);
            runTask(taskIndex + 1);
        } else if (msg.what == MSG_FAILURE || msg.arg1 < 0) {
            fail(msg.obj instanceof String ? (String) msg.obj : null);
        }
    }

    private void startNext() {
        Message start = starts.poll();
        if (start == null) {
            stopSelf(lastStartId);
            return;
        }
        // Clearing first keeps the previous start's parameters from leaking into this start's
        // init.
        paraMap.clear();
        init((Intent) start.obj);
        runTask(0);
    }

    private void runTask(int index) {
        taskIndex = index;
        // Example with taskNames {markRead}: runTask(0) calls markRead, whose success message
        // later calls runTask(1), and 1 >= 1 ends the chain and takes the next start.
        if (index >= taskNames.length) {
            taskIndex = -1;
            startNext();
            return;
        }
        Log.i(LOG_TAG, "任务：" + taskNames[index]);
        try {
            // A task that sends success synchronously does not recurse, because the message is
            // handled only after this call returns.
            syncByName(taskNames[index]);
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "任务出错：" + taskNames[index], e);
            fail(null);
        }
    }

    private void fail(String errMsg) {
        Log.e(LOG_TAG, "任务失败：" + taskNames[taskIndex] + (errMsg == null ? "" : "，" + errMsg));
        Object failureMessage = paraMap.get("failureMessage");
        if (failureMessage != null) {
            // With failureMessage Upload and errMsg timeout, the user sees Upload失败：timeout.
            // Without failureMessage only errMsg is shown, and nothing is shown when errMsg is
            // null.
            show(failureMessage + "失败" + (errMsg == null ? "" : "：" + errMsg));
        } else {
            show(errMsg);
        }
        taskIndex = -1;
        startNext();
    }

    private void show(final String text) {
        if (text == null) {
            return;
        }
        // Tasks run on the worker thread, so the toast is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.centered(getApplicationContext(), text);
            }
        });
    }
}
