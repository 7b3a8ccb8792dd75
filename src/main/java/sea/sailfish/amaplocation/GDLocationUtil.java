package sea.sailfish.amaplocation;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

//使用高德地图定位功能
public class GDLocationUtil {

    public static AMapLocationClientOption mLocationOption = null;
    private static AMapLocationClient mlocationClient;

    public static AMapLocation sLocation = null;
    private static final List<MyLocationListener> sListeners = new ArrayList<>();


    public static void init(Context context) {
        mlocationClient = new AMapLocationClient(context);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//设置是否GPS优先

        mLocationOption.setGpsFirst(false);

//设置网络请求超时时间

        mLocationOption.setHttpTimeOut(30000);

//设置定位间隔

        mLocationOption.setInterval(5000);

//设置是否需要显示地址信息
        mLocationOption.setNeedAddress(true);

//设置是否只定位一次

        mLocationOption.setOnceLocation(true);

        mLocationOption.setOnceLocationLatest(true);

//设置是否使用传感器

        mLocationOption.setSensorEnable(false);

//设置是否开启wifi扫描

        mLocationOption.setWifiScan(false);


//设置是否使用缓存定位
        mLocationOption.setLocationCacheEnable(true);
        // One location request per start call, with no GPS priority, sensor or wifi scan.
        mlocationClient.setLocationOption(mLocationOption);
    }

    public static void getLocation(final MyLocationListener listener)
    {
        // The first successful fix is cached for the rest of the process, so later calls return it
        // without locating again. Use getCurrentLocation to force a fresh fix.
        if (sLocation == null) {
            getCurrentLocation(listener);
        }
        else {
            listener.result(sLocation);
        }
    }
    public static void getCurrentLocation(final MyLocationListener listener) {
        // If init has not run, this does nothing and the listener is never called.
        if (mlocationClient != null) {
            // Callers that ask while a fix is pending all receive that fix.
            sListeners.add(listener);
            mlocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    // Null callbacks are ignored and keep the request running. The first non-null
                    // fix stops locating and, unless it carries an error code, becomes the cached
                    // sLocation, so a failed attempt is tried again on the next call.
                    if (amapLocation != null ) {
                        mlocationClient.stopLocation();
                        if (amapLocation.getErrorCode() == 0) {
                            sLocation = amapLocation;
                        }
                        List<MyLocationListener> waiting = new ArrayList<>(sListeners);
                        sListeners.clear();
                        for (MyLocationListener each : waiting) {
                            each.result(amapLocation);
                        }
                    }
                }
            });
            mlocationClient.startLocation();
        }
    }

    /**
     * Requires init to have run first, as does stop.
     */
    public static void destroy(){
        mlocationClient.onDestroy();
    }

    public static void stop()
    {
        mlocationClient.stopLocation();
    }

    public interface MyLocationListener{
        void result(AMapLocation location);
    }
}
