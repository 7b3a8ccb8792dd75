/*
 * Loads district lists for one or more cities and then announces the update. The isGPS extra picks
 * the first task: 0 or missing runs fetchCityName, which copies the saved city list; any other
 * value runs getLocation, which locates the device and adds its city. Both fill cityList, which
 * getDistrict uses up one city per request, caching each city's district names, joined by
 * semicolons, under district:<city>. sendUpdateEvent then posts a DistrictDataUpdateEvent.
 */
package sea.sailfish.service.base;

import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.amaplocation.GDLocationUtil;
import sea.sailfish.app.App;
import sea.sailfish.model.eventbean.DistrictDataUpdateEvent;
import sea.sailfish.model.fso.CityFSO;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.LambdaUtil;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.StringUtil;

public class LocationBusinessService extends BaseSyncService {
    private MyCache myCache;

    /**
     * Instance state shared between the tasks: the first task fills it and getDistrict empties it.
     */
    private final List<String> cityList = new ArrayList<>();

    // 初始化，传入任务名组
    @Override
    protected void init(Intent intent) {
        myCache = MyCache.get(getApplicationContext());

        // getIntExtra returns 0 when the extra is missing, so the saved-city path is the default.
        int isGPS = intent.getIntExtra("isGPS", 0);
        if (isGPS ==0) {
            taskNames = new String[]{
                    "fetchCityName",
                    "getDistrict",
                    "sendUpdateEvent"
            };
        } else {
            taskNames = new String[]{
                    "getLocation",
                    "getDistrict",
                    "sendUpdateEvent"
            };
        }
    }

    //---------------------------------------------------------------------------------------------------------------
    public void fetchCityName() {

        CityFSO fso = App.getCity();
        List<String> fsoList = fso.getCityList();
        // The names are copied in, so removing them from cityList later leaves the saved list
        // untouched.
        cityList.addAll(fsoList);

        sendSuccessMessage();
    }

    private void getLocation() {
        GDLocationUtil.getLocation(new GDLocationUtil.MyLocationListener() {
            @Override
            public void result(AMapLocation location) {

                String city = location.getCity();
                String district = location.getDistrict();
                // An empty city replaces both city and district with the defaults, even if a
                // district came back.
                if (StringUtil.isNullOrEmpty(city) ) {
                    city = "合肥市";
                    district = "庐阳区";
                }
                cityList.add(city);

                CityFSO cityFSO = App.getCity();
                cityFSO.setCurPosition(city,district);

                App.saveCity(cityFSO);  // 定位地址成功后，就设定这些缓存

                Log.i("新房定位请求", "请求返回地址 " + city+","+district );

                sendSuccessMessage();

            }
        });

    }

    //---------------------------------------------------------------------------------------------------------------


    public void getDistrict() {

        // Handles one city per request, with the next call made from the callback. With [A, B] it
        // fetches A, then B, and the call that finds the list empty sends the single success
        // message. A status of 0 ends the task at once, leaving any remaining cities unfetched.
        if (cityList.isEmpty()) {
            sendSuccessMessage();

        } else {

            String city = cityList.remove(0);

            Map<String, Object> postModel = MapUtil.make()
                                                .add("ts", App.getTs("/api/city/district:" + city))
                                                .add("city", city)
                                                .dict();
            RequestService.postObjectAsync("/api/city/district", postModel, handler, new SuccessCallback() {
                @Override public void onResponse(HashMap<String, Object> data) throws IOException {

                    int staus = (int) data.get("status");
                    if (staus == 0) {
                        sendSuccessMessage();
                    } else {
                        App.setTs("/api/city/district:" + city, Long.valueOf(""+data.get("ts")));

                        HashMap<String, Object> distMap = (HashMap<String, Object>) data.get("district");
                        // Only the keys of the district map are kept: ascByString turns them into
                        // a list, and join makes one string such as "a;b".
                        List<String> districtList = LambdaUtil.ascByString(distMap.keySet());
                        String districtValue = StringUtil.join(";", districtList);

                        myCache.put("district:" + city, districtValue);

                        getDistrict();
                    }


                }
            });
        }
    }

    //---------------------------------------------------------------------------------------------------------------

    private void sendUpdateEvent() {
        EventBus.getDefault().post(new DistrictDataUpdateEvent());
        sendSuccessMessage();

    }

}
