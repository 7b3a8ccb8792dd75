/*
 * Syncs the project list, each project's tasks and feeds, and the audio and photo files those
 * feeds name, as the four tasks listed in init. The tasks pass work to each other through the
 * shared paraMap: syncProject leaves projectIds there, syncTask uses up that list one id at a
 * time, and fetchAudio and fetchPhoto work through audioList and photoList. Each step makes an
 * asynchronous request and, in its callback, either calls itself again for the next item or calls
 * sendSuccessMessage once its list is empty. Each request carries a timestamp kept through
 * App.getTs, and it is replaced from the response unless the status is 0.
 */
package sea.sailfish.service.base;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sea.sailfish.app.App;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.dbo.nh.NhTaskFeed;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.DownloadSuccessCallback;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.StringTOObjectMap;
import sea.sailfish.utils.StringUtil;

public class CommonDataService extends BaseSyncService {
    private MyCache mycache;
    // 初始化，传入任务名组
    @Override
    protected void init(Intent intent) {

         // syncTaskAndFeeds needs the projectIds that syncProject leaves behind, and the fetch
         // tasks read the names that syncTask collects, so syncProject must come first and the
         // fetch tasks last.
         taskNames = new String[]{
                "syncProject",
                "syncTaskAndFeeds",
                "fetchAudio",
                "fetchPhoto",
        };
    }

//----------------------------------------------------------------------------------------------------------------------------------------
// 同步各种信息列表


    private void syncProject() {
        // The city name is fixed here; GetFacilityInformService sends the same request with a
        // located city instead.
        Map<String, Object> postModel = MapUtil.make()
                .add("ts", App.getTs("PROJECTS"))
                .add("cityName", "合肥市")
                .dict();
        String url = "/api/project/v0.2";
        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @Override public void onResponse(HashMap<String, Object> data) throws IOException {
                int staus = (int) data.get("status");
                // On status 0 the timestamp, cache and paraMap are left as they were, so without
                // an earlier projectIds entry syncTaskAndFeeds ends at once.
                if (staus == 0) {
                    sendSuccessMessage();
                } else {
                    // Casting an Object with (long) unboxes a Long, so ts must arrive as a Long
                    // and not as an Integer.
                    App.setTs("PROJECTS",(long)data.get("ts"));
                    mycache = MyCache.get(getApplicationContext());
                    mycache.put("ProjectList",data);
                    Log.i(LOG_TAG, "时间戳"+data.get("ts"));
                    // Each project entry must be a map holding a numeric "id".
                    ArrayList jsonObj =  (ArrayList) data.get("projects");
                    // Ids keep response order, so for projects [{id:7},{id:9}] the list is [7, 9],
                    // and syncTaskAndFeeds later removes ids from the front of this same mutable
                    // list.
                    List<Long> list = new ArrayList<>();
                    for (int i = 0;i<jsonObj.size();i++) {
                        long pojectId =  ((Number) ((HashMap<String, Object>) jsonObj.get(i)).get("id")).longValue();
                        list.add(pojectId);
                    }
                    paraMap.put("projectIds",list);
                    sendSuccessMessage();
                }
            }
        });
    }

    /**
     * Takes the next id off projectIds and starts syncTask for it; syncTask's callback calls back
     * here while ids remain. With [7, 9] it syncs 7, then 9, and the second callback finds the
     * list empty and sends the task's single success message. A null or empty list ends the task
     * at once.
     */
    private void syncTaskAndFeeds() {
        List<Long> projectIds = (List<Long>) paraMap.get("projectIds");

        if (projectIds==null || projectIds.size()==0) {
            sendSuccessMessage();
        } else {
            // remove(0) shortens the list object that paraMap already holds, so the put below
            // stores the same, shorter list.
            Long projectId = projectIds.remove(0);
            paraMap.put("projectIds",projectIds);
            paraMap.put("projectId",projectId);

            syncTask();
        }

    }

    private void syncTask() {
        Object projectIdObj = paraMap.get("projectId");
        String tsKey = "PROJECT_TASK_"+projectIdObj;
        Map<String, Object> postModel = StringTOObjectMap
                .make()
                .add("projectId", projectIdObj)
                .add("ts", App.getTs(tsKey))
                .dict();

        String url = "/api/project/task";

        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @Override public void onResponse(HashMap<String, Object> data) throws IOException {
                int staus = (int) data.get("status");

                if (staus == 0) {
                    List<Long> projectIds = (List<Long>) paraMap.get("projectIds");
                    // projectIds is never null here, because syncTask is only started after
                    // syncTaskAndFeeds has taken an id from a non-empty list.
                    if(projectIds.size() == 0){
                        sendSuccessMessage();
                    }
                    else {
                        syncTaskAndFeeds();    }
                } else {
                    Object projectIdObj = paraMap.get("projectId");
                    String tsKey = "PROJECT_TASK_"+projectIdObj;
                    // Each project has its own timestamp key, for example PROJECT_TASK_7.
                    App.setTs(tsKey, (long) data.get("ts"));

                    // One database handle serves both the task writes and the feed writes, and it
                    // is closed only after both are done.
                    YSQLiteDatabase db = new YSQLiteDatabase(getApplicationContext(), true);

                    // 单条渐进同步结束后，同步子项数据
                    Object taskListObj = data.get("tasks");
                    if (taskListObj!=null) {
                        List<NhTask> taskList = new ArrayList<>();
                        ArrayList list = (ArrayList) taskListObj;
                        for (Object o : list) {
                            HashMap<String, Object> taskMap = (HashMap<String, Object>) o;
                            // Each pull call names a nested object, its id field and a flat key
                            // such as projectId; all of them run before fromMap builds the NhTask.
                            JsonUtil.pull(taskMap, "project", "id", "projectId");
                            JsonUtil.pull(taskMap, "customer", "id", "customerId");
                            JsonUtil.pull(taskMap, "consultant", "id", "consultantId");
                            JsonUtil.pull(taskMap, "broker", "id", "brokerId");
                            JsonUtil.pull(taskMap, "rule", "id", "ruleId");

                            taskList.add(JsonUtil.fromMap(taskMap, NhTask.class));
                        }
                        db.deleteAll(taskList);
                        db.saveAll(taskList);
                    }

                    List<String> audioList = new ArrayList<>(); // 要单独提取出不能本地化数据
                    List<String> photoList = new ArrayList<>();
                    Object feedObj = data.get("taskFeeds");
                    if (feedObj!=null) {
                        List<NhTaskFeed> feeds = JsonUtil.readObjectList(feedObj, NhTaskFeed.class);
                        // Only non-empty paths are kept: audioPath adds one name, while photoPath
                        // is split on semicolons, so "a.jpg;b.jpg" adds two entries.
                        for (NhTaskFeed feed : feeds) {
                            if (StringUtil.hasContent(feed.getAudioPath())) audioList.add(feed.getAudioPath());
                            if (StringUtil.hasContent(feed.getPhotoPath())) photoList.addAll(Arrays.asList(feed.getPhotoPath().split(";")));
                        }
                        db.deleteAll(feeds);
                        db.saveAll(feeds);
                    }
                    db.close();

                    // The names are handed on under audioList and photoList, the same paraMap keys
                    // that fetchAudio and fetchPhoto read.
                    CommonDataService.this.appendStringList("audioList", audioList);
                    CommonDataService.this.appendStringList("photoList", photoList);
                    List<Long> projectIds = (List<Long>) paraMap.get("projectIds");
                    if(projectIds.size() == 0){
                        sendSuccessMessage();
                    }else{
                        syncTaskAndFeeds();
                    }
                }
            }
        });
    }

    // 要单独提取出不能本地化数据，要建立在引用类型上，不能用普通String，否则因为String对象创建不在paraMap中
    private void fetchAudio() {
        // Downloads one file per call: it removes the first name and requests it, and the callback
        // stores the shorter list and calls again. So ["a", "b"] gives two downloads, then one
        // success message when the list is empty.
        Object audioListObj = paraMap.get("audioList");
        if (audioListObj==null) {
            sendSuccessMessage();
        } else {
            List<String> audioList = (List<String>) audioListObj;
            if (audioList==null || audioList.size()==0) {
                sendSuccessMessage();
            } else {
                String audioName = audioList.remove(0);

                RequestService.getAudioAsync(audioName, handler, new DownloadSuccessCallback() {
                    @Override public void onResponse(String filename) throws IOException {
                        CommonDataService.this.paraMap.put("audioList", audioList);
                        fetchAudio();
                    }
                });
            }
        }
    }

    /**
     * Follows the same pattern as fetchAudio, over photoList: one download per call, the next call
     * made from the callback, and a success message once the list is null or empty.
     */
    private void fetchPhoto() {
        // 要单独提取出不能本地化数据
        Object photoListObj = paraMap.get("photoList");
        if (photoListObj==null) {
            sendSuccessMessage();
        } else {
            List<String> photoList = (List<String>) photoListObj;
            if (photoList==null || photoList.size()==0) {
                sendSuccessMessage();
            } else {
                String photoName = photoList.remove(0);

                RequestService.getImageAsync(photoName, handler, new DownloadSuccessCallback() {
                    @Override public void onResponse(String filename) throws IOException {
                        CommonDataService.this.paraMap.put("photoList", photoList);
                        fetchPhoto();
                    }
                });
            }
        }
    }

}    // class定义
