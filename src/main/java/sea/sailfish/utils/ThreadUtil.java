/*
 * Determines whether the calling thread is the Android main thread by comparing its Looper with
 * the main Looper.
 */
package sea.sailfish.utils;

import android.os.Looper;

public class ThreadUtil {
    /**
     *
     * 功能描述：检测当前线程是否为主线程，当前不做任何处理
     */

    public static void checkWorkerThread() {

        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();

        if (isMainThread) {
        }

    }
}
