/*
 * Runs start-up tasks: it reports device details, fetches the settings and dictionaries, locates
 * the city, fetches that city's project list and then posts a ProjectUpdateEvent. State moves
 * between tasks through paraMap: getCity stores the located city, and syncProject reads it and
 * leaves projectIds behind. Each step is asynchronous, and its callback ends the task with
 * sendSuccessMessage. The timestamped endpoints send the stored ts and replace it from the
 * response unless the status is 0.
 */
package sea.sailfish.service.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.amap.api.location.AMapLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.amaplocation.GDLocationUtil;
import sea.sailfish.app.App;
import sea.sailfish.model.eventbean.ProjectUpdateEvent;
import sea.sailfish.model.fso.CityFSO;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.DownloadSuccessCallback;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.StringTOObjectMap;
import sea.sailfish.utils.StringUtil;

public class GetFacilityInformService extends BaseSyncService {
    private MyCache mycache;

    // 初始化，传入任务名组
    @Override
    protected void init(Intent intent) {

         // getCity is listed before syncProject because syncProject reads the city that getCity
         // stores; updateUI is listed last so its event follows the project fetch.
         taskNames = new String[]{
                "getFacilityInform",
                "getDict2",
                "getDict1",
                "getCity",// 默认同步这个地方的新房
                "syncProject",
                "updateUI"
        };
    }

// 同步地址（已经获取不需要同步）和用户的设备信息和字典内容
//----------------------------------------------------------------------------------------------------------------------
// 同步业务设备信息

    private void getFacilityInform(){
        String versionName = null;
        try {
            // If the lookup fails, versionName stays null and is sent as appVer.
            PackageInfo pkg = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0);
            versionName = pkg.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.i(LOG_TAG, "获取应用版本号异常");
        }
        MyCache.get(getApplicationContext());

        // The screen sizes are in pixels from getScreenWidth and getScreenHeight, and pushId is
        // read from the push service at the moment of the call.
        Map<String,Object> postModel = StringTOObjectMap.make()
                                                        .add("vender",android.os.Build.MANUFACTURER)
                                                        .add("model",android.os.Build.MODEL)
                                                        .add("uuid",App.getDeviceSessionId())
                                                        .add("imsi",android.os.Build.BRAND)
                                                        .add("imei",android.os.Build.BRAND)
                                                        .add("appVer",versionName)
                                                        .add("screenWidth",getScreenWidth(getApplicationContext()))
                                                        .add("screenHeight",getScreenHeight(getApplicationContext()))
                                                        .add("osName","Android")
                                                        .add("osVersion", android.os.Build.VERSION.RELEASE)
                                                        .add("osVender",android.os.Build.BRAND)
                                                        .add("osVang", Locale.getDefault().getDisplayLanguage())
                                                        .add("accountId",App.getAccountId())
                                                        .add("pushId", PushServiceFactory.getCloudPushService().getDeviceId())
                                                        .dict();



        String url = "/api/device_info";

        // The response body is not read; any successful response ends the task.
        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @Override public void onResponse(HashMap<String, Object> data) throws IOException {
                    sendSuccessMessage();

            }
        });


    }

    /**
     * 屏幕宽
     *
     * @param context
     * @return screen_width
     */
    public int getScreenWidth(Context context) {
        // getMetrics fills outMetrics with the default display's size in pixels; getScreenHeight
        // measures the same way and reads heightPixels instead.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 屏幕高
     *
     * @param context
     * @return screen_height
     */
    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }




//----------------------------------------------------------------------------------------------------------------------
// 同步字典数据 ，按顺序同步

    private void getDict1() {

        String url = "/api/dict";
        // The URL doubles as the timestamp key, so /api/dict and /api/setting keep separate
        // timestamps.
        String tsKey = url;
        Map<String,Object> postModel = StringTOObjectMap.make().add("ts",App.getTs(tsKey)).dict();

        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {

                int staus = (int) data.get("status");

                // Status 0 leaves both the stored dictionaries and the timestamp as they were.
                if (staus == 0) {
                    GetFacilityInformService.this.sendSuccessMessage();
                } else {

                    // Parsing the string form accepts ts whether it was read as an Integer or a
                    // Long.
                    App.setTs(tsKey, Long.valueOf(""+data.get("ts")));
                    // The envelope fields are removed so that the loop below sees only dictionary
                    // entries.
                    data.remove("status");
                    data.remove("ts");
                    data.remove("errMsg");
                    data.remove("errCode");

                    // Each remaining key is saved as a list of strings; for example, key k holding
                    // ["a","b"] becomes a two-item list under k.
                    for(Map.Entry<String, Object> pair:data.entrySet() ){
                        List<String> items = JsonUtil.convertFromJsonArrayToStringList(pair.getValue());
                        App.saveDict( pair.getKey(), items);
                    }
                    GetFacilityInformService.this.sendSuccessMessage();

                }
            }
        });
    }

    /**
     * Fetches settings with the same timestamp and envelope handling as getDict1, and differs only
     * in how the values are stored.
     */
    private void getDict2() {

        String url = "/api/setting";
        String tsKey = url;
        Map<String,Object> postModel = StringTOObjectMap.make().add("ts",App.getTs(tsKey)).dict();

        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                int staus = (int) data.get("status");

                if (staus == 0) {
                    GetFacilityInformService.this.sendSuccessMessage();
                } else {
                    App.setTs(tsKey, Long.valueOf(""+data.get("ts")));
                    data.remove("status");
                    data.remove("ts");
                    data.remove("errMsg");
                    data.remove("errCode");

                    for(Map.Entry<String, Object> pair:data.entrySet() ){

                        // Joining the value with "" stores its string form, so 3 becomes "3" and a
                        // null value becomes "null".
                        App.saveDict( pair.getKey(), ""+pair.getValue());
                    }
                    GetFacilityInformService.this.sendSuccessMessage();

                }
            }
        });
    }

    /**
     * Skips the request when no one is logged in. Otherwise it sends the city and, on a non-zero
     * status, stores the timestamp, caches the whole response under ProjectList and leaves the ids
     * in paraMap under projectIds.
     */
    private void syncProject() {
        if (!App.isLogin()) {
            sendSuccessMessage();
        } else {

            // "city" comes from the getCity task before this one; with no located city the
            // default applies.
            String city=(String)paraMap.get("city") ;
            if( StringUtil.isNullOrEmpty(city) ){
                city="合肥市";
            }

            new CityFSO().addCity(city);

            Map<String, Object> postModel = MapUtil.make()
                    .add("ts", App.getTs("PROJECTS"))
                    .add("cityName", city)
                    .dict();
            String url = "/api/project/v0.2";
            RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
                @Override public void onResponse(HashMap<String, Object> data) throws IOException {
                    int staus = (int) data.get("status");
                    if (staus == 0) {
                        sendSuccessMessage();
                    } else {
                        // This cast needs ts to be a Long, unlike the dictionary tasks, which
                        // parse its string form.
                        App.setTs("PROJECTS", (long) data.get("ts"));

                        mycache = MyCache.get(getApplicationContext());
                        mycache.put("ProjectList", data);
                        Log.i(LOG_TAG, "时间戳" + data.get("ts"));
                        ArrayList jsonObj = (ArrayList) data.get("projects");
                        List<Long> list = new ArrayList<>();
                        // Ids keep response order, and each entry must be a map with a numeric id
                        // or the cast throws.
                        for (int i = 0; i < jsonObj.size(); i++) {
                            long pojectId = ((Number) ((HashMap<String, Object>) jsonObj.get(i)).get("id")).longValue();
                            list.add(pojectId);
                        }
                        paraMap.put("projectIds", list);
                        sendSuccessMessage();
                    }
                }
            });

        }
    }

    /**
     * Posts the event on the default EventBus and ends the task right away.
     */
    private void updateUI(){// 发布开机多请求一个新房
        EventBus.getDefault().post(new ProjectUpdateEvent());
        sendSuccessMessage();
    }

    private void getCity( ) {

        // The task ends only when the listener fires. A null or empty city stored here is replaced
        // with the default by syncProject.
        GDLocationUtil.getLocation(new GDLocationUtil.MyLocationListener() {
            @Override
            public void result(AMapLocation location) {

                String city  = location.getCity();
                paraMap.put("city",city);
                Log.i("新房定位请求", "请求返回地址" +city );
                sendSuccessMessage();
            }
        });


    }

    // 要单独提取出不能本地化数据
    private void fetchAudio() {
        if (!App.isLogin()) {
            sendSuccessMessage();
        } else {
            Object audioListObj = paraMap.get("audioList");
            if (audioListObj == null) {
                sendSuccessMessage();
            } else {
                List<String> audioList = (List<String>) audioListObj;
                if (audioList == null || audioList.size() == 0) {
                    sendSuccessMessage();
                } else {
                    String audioName = audioList.remove(0);

                    RequestService.getAudioAsync(audioName, handler, new DownloadSuccessCallback() {
                        @Override
                        public void onResponse(String filename) throws IOException {
                            paraMap.put("audioList", audioList);
                            fetchAudio();
                        }
                    });
                }
            }
        }
    }

    // 要单独提取出不能本地化数据
    private void fetchPhoto() {
        if (!App.isLogin()) {
            sendSuccessMessage();
        } else {
            Object photoListObj = paraMap.get("photoList");
            if (photoListObj == null) {
                sendSuccessMessage();
            } else {
                List<String> photoList = (List<String>) photoListObj;
                if (photoList == null || photoList.size() == 0) {
                    sendSuccessMessage();
                } else {
                    String photoName = photoList.remove(0);

                    RequestService.getImageAsync(photoName, handler, new DownloadSuccessCallback() {
                        @Override
                        public void onResponse(String filename) throws IOException {
                            paraMap.put("photoList", photoList);
                            fetchPhoto();
                        }
                    });
                }
            }
        }
    }

}    // class定义
