// Stand-in for the AMap location SDK: the location device. Each startLocation answers the listener
// once on the main thread, with the city and district of the system properties location.city and
// location.district, or with a fix that has no city when they are not set. When the system property
// location.error holds an error code, such as 12 for a denied permission, each start fails with it.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /**
     * The option is ignored, so settings such as the interval, once-only locating and the location
     * mode change nothing here.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        // Gives one answer per start, where the SDK keeps reporting at the option's interval
        // unless it is set to locate once.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    started = false;
                    int error = Integer.getInteger("location.error", 0);
                    listener.onLocationChanged(error != 0 ? new AMapLocation(null, null, error) : new AMapLocation(
                            System.getProperty("location.city"), System.getProperty("location.district"), 0));
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
