/*
 * Refreshes the cached project list for one city and then notifies the UI through EventBus. init
 * takes the city from the Intent, falls back to a fixed default city, and lists the two steps
 * syncProject and updataUI. syncProject sends the last stored PROJECTS timestamp and keeps the
 * server response in MyCache.
 */
package sea.sailfish.service.nh;

import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.app.App;
import sea.sailfish.model.eventbean.ProjectUpdateEvent;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.StringUtil;

public class ProjectService extends BaseSyncService {
    private MyCache cache;

    @Override
    protected void init(Intent intent) {
        cache = MyCache.get(getApplicationContext());
        String city = intent.getStringExtra("cityName");
        if (StringUtil.isNullOrEmpty(city)) {
            city = "合肥市";
        }
        paraMap.put("cityName", city);
        taskNames = new String[]{"syncProject", "updataUI"};
    }

    public void syncProject() {
        String mxfurl = "/api/project/v0.2";
        String tsKey = "PROJECTS";
        // The request carries the timestamp stored in App under PROJECTS; that timestamp is
        // replaced with the response's ts only when data is stored.
        Map<String, Object> postModel = MapUtil.make()
                .add("ts", App.getTs(tsKey))
                .add("cityName", paraMap.get("cityName"))
                .dict();
        RequestService.postObjectAsync(mxfurl, postModel, handler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                int staus = (int) data.get("status");
                // Only a nonzero status stores the new ts and refreshes the cache.
                if (staus != 0){
                    final String tsKey = "PROJECTS";
                    App.setTs(tsKey,(long)data.get("ts"));
                    //直接项目保存到本地缓存（内存）
                    cache.remove("ProjectList");
                    // The whole response map, not just a project list, is stored under
                    // ProjectList.
                    cache.put("ProjectList",data);
                    ProjectService.this.sendSuccessMessage();
                } else {
                    // Status 0 still counts as success, so the UI step runs against the cache that
                    // is already there.
                    ProjectService.this.sendSuccessMessage();
                }
            }
        });
    }

    private void updataUI() {
        // Subscribers to ProjectUpdateEvent are expected to read ProjectList from the cache again.
        EventBus.getDefault().post(new ProjectUpdateEvent());
        sendSuccessMessage();
    }

}
