/*
 * A single shared handler records an uncaught exception's summary and stack trace in MyCache and
 * logs the trace. It then passes the exception on to the handler that was installed before it.
 * init must run first: it stores the application context used for the cache and installs the
 * handler.
 */
package sea.sailfish.caprure;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import sea.sailfish.utils.MyCache;

/**
 * 未捕获异常：保存到缓存crashTitle和crashStackTrace，下次启动由ExceptionService上传，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Installing only when this object is not already the default keeps defaultHandler from
        // pointing back at this object, which would make the hand-off call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        MyCache cache = MyCache.get(context);
        cache.put("crashTitle", ex.toString());
        cache.put("crashStackTrace", trace.toString());
        Log.e("CrashHandler", trace.toString());
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
