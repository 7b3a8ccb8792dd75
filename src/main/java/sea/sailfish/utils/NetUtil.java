/*
 * Two network helpers. One reports the active connection's type, or NETWORK_NONE when nothing is
 * connected or the connectivity service is missing. The other probes a URL with a HEAD request.
 */
package sea.sailfish.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {
    public static final int NETWORK_NONE = -1;

    /**
     * 当前网络类型(ConnectivityManager.TYPE_*)，无网络时为NETWORK_NONE
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : NETWORK_NONE;
    }

    /**
     * 远程文件是否存在（HEAD请求得到200）；在工作线程调用
     */
    public static boolean exists(String url) {
        try {
            // A malformed URL, a connection failure or a 5-second timeout throws IOException and
            // yields false; only status 200 counts, so any other code also gives false.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
