/*
 * Pulls server models, projects, project tasks with feeds, and new messages into the local SQLite
 * database, then downloads the audio and photo files they reference. The task names set in init
 * are methods of this class, and each one ends by calling sendSuccessMessage, either directly or
 * from an async response callback. Shared state carries results between tasks. The fetch tasks
 * fill cityList, audioList and photoList, syncProject leaves projectIds in paraMap for
 * syncTaskAndFeeds, and getCity stores the located city in paraMap.
 */
package sea.sailfish.service.house;

import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.amaplocation.GDLocationUtil;
import sea.sailfish.app.App;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.base.NewMessage;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.IDbo;
import sea.sailfish.dbo.house.LeaseDemand;
import sea.sailfish.dbo.house.LeaseRecord;
import sea.sailfish.dbo.house.LeaseSupply;
import sea.sailfish.dbo.house.TransDemand;
import sea.sailfish.dbo.house.TransRecord;
import sea.sailfish.dbo.house.TransSupply;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.dbo.nh.NhTaskFeed;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.model.fso.CityFSO;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.DownloadSuccessCallback;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.IdWorker;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.ObjectUtil;
import sea.sailfish.utils.StringTOObjectMap;
import sea.sailfish.utils.StringUtil;

public class ModelFetchService extends BaseSyncService {

    /**
     * City codes gathered from fetched demand and supply records. Because this is a set, a code
     * that appears in many records is merged into the stored city list only once.
     */
    private Set<String> cityList = new HashSet<String>();
    /**
     * Audio file names waiting for fetchAudio, which removes them from the front. Record audioPath
     * values and task feed audio paths fill it.
     */
    private List<String> audioList = new ArrayList<String>();
    /**
     * Photo names waiting for fetchPhoto. A semicolon-joined path string adds one entry for each
     * piece.
     */
    private List<String> photoList = new ArrayList<String>();

    @Override
    protected void init(Intent intent) {
        // Order matters here. updateCity reads cityList, which the fetch tasks fill.
        // syncTaskAndFeeds reads projectIds, which syncProject puts in paraMap. fetchAudio and
        // fetchPhoto come after every task that queues files, syncTaskAndFeeds included.
        this.taskNames = new String[]{
                "fetchCustomer",
                "fetchTransDemand", "fetchLeaseDemand",
                "fetchTransRecord",
                "fetchTransSupply", "fetchLeaseSupply",
                "fetchLeaseRecord",
                "updateCity", "getCity",
                "syncProject", "syncTaskAndFeeds", "syncNewMessage",
                "fetchAudio", "fetchPhoto",
                "sendFinishEvent"
        };
    }

    private void fetchCustomer() {
        fetchModel(Customer.class);
    }

    private void fetchTransDemand() {
        fetchModel(TransDemand.class);
    }

    private void fetchTransSupply() {
        fetchModel(TransSupply.class);
    }

    private void fetchTransRecord() {
        fetchModel(TransRecord.class);
    }

    private void fetchLeaseDemand() {
        fetchModel(LeaseDemand.class);
    }

    private void fetchLeaseSupply() {
        fetchModel(LeaseSupply.class);
    }

    private void fetchLeaseRecord() {
        fetchModel(LeaseRecord.class);
    }

    /**
     * Posts the R_ALL resource event once all the earlier tasks are listed as done, then completes
     * this last task.
     */
    private void sendFinishEvent() {
        EventBus.getDefault().post(new ResourceEvent("R_ALL"));
        sendSuccessMessage();
    }

    /**
     * Runs an incremental fetch for one model class. The class's simple name gives both the
     * timestamp key and the endpoint: TransDemand gives the key TRANSDEMAND and the URL
     * /api/transdemand. The stored ts is sent, and a reply with status 0 saves nothing and only
     * completes the task.
     */
    private <T extends IDbo> void fetchModel(final Class<T> classType) {
        final String tsKey = classType.getSimpleName().toUpperCase();
        Map<String, Object> postModel = MapUtil.make().add("ts", App.getTs(tsKey)).dict();
        final String url = "/api/" + classType.getSimpleName().toLowerCase();


        RequestService.postObjectAsync(url, postModel, this.handler, new SuccessCallback() {

            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                int staus = (Integer) data.get("status");
                if (staus == 0) {
                    sendSuccessMessage();
                } else {
                    // The new timestamp is stored before the records are parsed or saved, and the
                    // next fetch of this class sends it.
                    App.setTs(tsKey, (Long) data.get("ts"));
                    String attrName = "models";
                    // Customer replies carry their records under customers. Every other model
                    // class uses models.
                    if (tsKey.equals("CUSTOMER"))
                        attrName = "customers";

                    ArrayList list = (ArrayList) data.get(attrName);
                    // Only the four demand and supply classes get customer fields taken from their
                    // nested customers list. Their records are copied into a new list with those
                    // fields added.
                    if (list != null && ("TRANSDEMAND".equals(tsKey) || "TRANSSUPPLY".equals(tsKey) || "LEASEDEMAND".equals(tsKey) || "LEASESUPPLY".equals(tsKey))) {
                        ArrayList objList = new ArrayList();
                        for (Object obj : list) {
                            HashMap<String, Object> modelObj = (HashMap<String, Object>) obj;

                            ArrayList customerList = (ArrayList) modelObj.get("customers");
                            // Both fields get the id of the first entry in the record's customers
                            // list. A record with no or an empty list is kept without them.
                            if (customerList != null && !customerList.isEmpty()) {
                                modelObj.put("customerId", ObjectUtil.getStringFromMap(customerList.get(0), "id"));
                                modelObj.put("customerIds", ObjectUtil.getStringFromMap(customerList.get(0), "id"));
                            }
                            objList.add(modelObj);
                        }
                        list = objList;
                    }

                    List<String> cityTables = new ArrayList<>();
                    cityTables.add("TRANSDEMAND");
                    cityTables.add("TRANSSUPPLY");
                    cityTables.add("LEASEDEMAND");
                    cityTables.add("LEASESUPPLY");

                    // The same four tables are the ones that carry a cityCode. Every non-null code
                    // from them is queued for updateCity.
                    if (list != null && list.size() > 0 && cityTables.contains(tsKey)) {
                        for (int i = 0; i < list.size(); i++) {
                            Object obj = list.get(i);
                            HashMap<String, Object> hm = (HashMap<String, Object>) obj;
                            Object cityObj = hm.get("cityCode");
                            if (cityObj != null) {
                                cityList.add((String) cityObj);
                            }
                        }
                    }
                    // Called even when list is null, and saveData then writes nothing.
                    saveData(list, classType);
                    if (list != null)
                        Log.i(LOG_TAG, "同步" + tsKey + "信息, 同步了" + list.size() + "条数据");

                    // Trade and lease records can carry one audio file and several photos. The
                    // photo string is split on ';', so "a.jpg;b.jpg" queues a.jpg and b.jpg. Empty
                    // pieces, as from "a.jpg;;b.jpg", are queued as well and fetchPhoto skips them
                    // later.
                    if (list != null && (tsKey.equals("TRANSRECORD") || tsKey.equals("LEASERECORD"))) {

                        for (Object obj : list) {
                            HashMap<String, Object> modelObj = (HashMap<String, Object>) obj;
                            Object photoPathObj = modelObj.get("audioPath");
                            if (photoPathObj != null) {
                                audioList.add((String) photoPathObj);
                            }

                            photoPathObj = modelObj.get("photoPath");
                            if (photoPathObj != null) {
                                photoList.addAll(Arrays.asList(((String) photoPathObj).split(";")));
                            }
                        }
                        Log.i(LOG_TAG, "audio count:" + audioList.size());
                        Log.i(LOG_TAG, "photo count:" + photoList.size());


                    } else if (list != null && (tsKey.equals("TRANSSUPPLY") || tsKey.equals("LEASESUPPLY"))) {
                        // Supply records keep their photos in roomPics and split them the same
                        // way. They queue no audio.
                        for (Object obj : list) {
                            HashMap<String, Object> modelObj = (HashMap<String, Object>) obj;
                            Object photoPathObj = modelObj.get("roomPics");
                            if (photoPathObj != null) {
                                photoList.addAll(Arrays.asList(((String) photoPathObj).split(";")));
                            }
                        }
                        // These counts are totals across every task so far, not only this reply,
                        // since the lists are fields shared by all tasks.
                        Log.i(LOG_TAG, "audio count:" + audioList.size());
                        Log.i(LOG_TAG, "photo count:" + photoList.size());
                    }

                    sendSuccessMessage();
                }
            }
        });
    }

    /**
     * Turns each reply map into the model class, then uses one database handle to pass the same
     * models to deleteAll and then saveAll. A null list opens no database and writes nothing.
     */
    private <T extends IDbo> void saveData(ArrayList list, final Class<T> classType) {
        List<T> models = new ArrayList();
        if (list != null) {

            for (Object obj : list) {
                HashMap<String, Object> map = (HashMap<String, Object>) obj;

                T model = JsonUtil.fromMap(map, classType);
                // Every fetched model gets syncState 0, whatever value the map held.
                model.setSyncState(0);
                models.add(model);
            }

            //持久化
            YSQLiteDatabase db = new YSQLiteDatabase(getApplicationContext(), true);
            db.deleteAll(models);
            db.saveAll(models);
            db.close();
        }
    }

    /**
     * Merges the codes gathered by the fetch tasks into the stored city list and saves it. If
     * nothing was gathered, the stored list is saved unchanged.
     */
    private void updateCity() {
        CityFSO cityFSO = App.getCity();
        cityFSO.addCity(this.cityList);
        App.saveCity(cityFSO);
        sendSuccessMessage();
    }

    private void updateCityByTable() {
        String sql1 = "SELECT DISTINCT cityCode FROM TransDemand";
        String sql2 = "SELECT DISTINCT cityCode FROM TransSupply";
        String sql3 = "SELECT DISTINCT cityCode FROM LeaseDemand";
        String sql4 = "SELECT DISTINCT cityCode FROM LeaseSupply";

        YSQLiteDatabase db = new YSQLiteDatabase(getApplicationContext());
        List<String> c1 = db.queryList(String.class, sql1);
        List<String> c2 = db.queryList(String.class, sql2);
        List<String> c3 = db.queryList(String.class, sql3);
        List<String> c4 = db.queryList(String.class, sql4);
        db.close();

        Set<String> cities = new HashSet<>();
        cities.addAll(c1);
        cities.addAll(c2);
        cities.addAll(c3);
        cities.addAll(c4);
        CityFSO cityFSO = App.getCity();
        cityFSO.addCity(cities);
        App.saveCity(cityFSO);
        sendSuccessMessage();
    }

    /**
     * Downloads queued audio one file at a time. Each call removes the head of the queue, and the
     * next call follows either the download callback or, at once, an empty name or a file already
     * on disk. The task completes only when the queue is empty.
     */
    private void fetchAudio() {

        if (this.audioList.isEmpty()) {
            sendSuccessMessage();
        } else {
            final String audioName = this.audioList.remove(0);

            if (StringUtil.isNullOrEmpty(audioName)) {
                fetchAudio();
            } else {
                Log.i(this.LOG_TAG, "请求下载文件：" + audioName);
                if (FileUtil.isAudioExists(audioName)) {
                    fetchAudio();
                } else {
                    // The callback only logs and moves on. The filename it receives is not used.
                    RequestService.getAudioAsync(audioName, this.handler, new DownloadSuccessCallback() {
                        @Override
                        public void onResponse(String filename) throws IOException {
                            Log.i(LOG_TAG, "下载文件：" + audioName);
                            fetchAudio();
                        }
                    });
                }
            }
        }
    }

    /**
     * Drains photoList in the same one-at-a-time way as fetchAudio, checking against the photo
     * store.
     */
    private void fetchPhoto() {

        if (this.photoList.isEmpty()) {
            sendSuccessMessage();
        } else {
            final String photoName = this.photoList.remove(0);
            if (StringUtil.isNullOrEmpty(photoName)) {
                fetchPhoto();
            } else {
                Log.i(this.LOG_TAG, "请求下载文件：" + photoName);
                if (FileUtil.isPhotoExists(photoName)) {
                    fetchPhoto();
                } else {
                    RequestService.getImageAsync(photoName, this.handler, new DownloadSuccessCallback() {
                        @Override
                        public void onResponse(String filename) throws IOException {
                            Log.i(LOG_TAG, "已下载文件：" + photoName);
                            fetchPhoto();
                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches projects for the current city, using the fallback name given to StringUtil.get when
     * none is set. It leaves their ids in paraMap under projectIds for syncTaskAndFeeds.
     */
    private void syncProject() {
        final CityFSO cityFSO = App.getCity();
        final String city = StringUtil.get(cityFSO.getCurCity(), "合肥市");

        Map<String, Object> postModel = MapUtil.make().add("ts", App.getTs("PROJECTS")).add("cityName", city).dict();
        final String url = "/api/project/v0.2";

        RequestService.postObjectAsync(url, postModel, this.handler, new SuccessCallback() {

            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                int staus = (Integer) data.get("status");
                // Status 0 means nothing changed, so the ids are rebuilt from the last full reply
                // cached under ProjectList. With no cache, projectIds is not put, and
                // syncTaskAndFeeds finds nothing to sync.
                if (staus == 0) {
                    Object projectListObj = MyCache.get(getApplicationContext()).getAsObject("ProjectList");
                    if (projectListObj != null) {
                        ArrayList jsonObj = (ArrayList) ((HashMap<String, Object>) projectListObj).get("projects");
                        List<Long> list = new ArrayList<>();
                        for (int i = 0; i < jsonObj.size(); i++) {
                            long pojectId = ((Number) ((HashMap<String, Object>) jsonObj.get(i)).get("id")).longValue();
                            list.add(pojectId);
                        }
                        // Each id is read as a number, so an entry without an id fails with a
                        // NullPointerException.
                        paraMap.put("projectIds", list);
                    }
                    sendSuccessMessage();
                } else {
                    // The whole reply is cached so that a later unchanged reply can rebuild the
                    // ids. For example, projects [{id:5},{id:9}] gives projectIds [5, 9].
                    App.setTs("PROJECTS", (Long) data.get("ts"));
                    MyCache.get(getApplicationContext()).put("ProjectList", data);
                    Log.i(LOG_TAG, "PROJECTS 时间戳" + data.get("ts"));

                    ArrayList jsonObj = (ArrayList) data.get("projects");
                    List<Long> list = new ArrayList<>();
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

    /**
     * Asks the location helper for a position and puts the city in paraMap even when it is empty.
     * City and district are saved as the current position only when both have content. The task
     * completes from the listener's callback.
     */
    private void getCity() {
        //获取定位
        GDLocationUtil.getLocation(new GDLocationUtil.MyLocationListener() {
            @Override
            public void result(AMapLocation location) {
                String city = location.getCity();
                paraMap.put("city", city);
                Log.i("新房定位请求", "请求返回地址" + city);
                if (StringUtil.hasContent(location.getCity()) && StringUtil.hasContent(location.getDistrict())) {
                    CityFSO cityFSO = App.getCity();
                    cityFSO.setCurPosition(location.getCity(), location.getDistrict());
                    App.saveCity(cityFSO);
                }
                sendSuccessMessage();
            }
        });
    }

    /**
     * Walks the projects one at a time through syncTask. With projectIds [5, 9], the first pass
     * sets projectId 5 and leaves [9], and the second sets 9 and leaves []. A logged-out user, or
     * an absent or empty list, completes the task straight away.
     */
    private void syncTaskAndFeeds() {
        if (!App.isLogin()) {
            sendSuccessMessage();
        } else {
            List<Long> projectIds = (List<Long>) paraMap.get("projectIds");
            if (projectIds == null || projectIds.size() == 0) {
                sendSuccessMessage();
            } else {
                Long projectId = projectIds.remove(0);
                // remove already changed the list held in paraMap. This put keeps the key pointing
                // at that same list.
                paraMap.put("projectIds", projectIds);
                paraMap.put("projectId", projectId);
                syncTask();
            }
        }

    }

    private void syncTask() {
        if (!App.isLogin())
            sendSuccessMessage();
        else {
            Object projectIdObj = paraMap.get("projectId");

            // Each project keeps its own timestamp, for example PROJECT_TASK_5.
            final String tsKey = "PROJECT_TASK_" + projectIdObj;
            Map<String, Object> postModel = StringTOObjectMap.make().add("projectId", projectIdObj).add("ts", App.getTs(tsKey)).dict();
            final String url = "/api/project/task";

            RequestService.postObjectAsync(url, postModel, this.handler, new SuccessCallback() {

                @Override
                public void onResponse(HashMap<String, Object> data) throws IOException {
                    int staus = (Integer) data.get("status");
                    if (staus == 0) {
                        List<Long> projectIds = (List<Long>) paraMap.get("projectIds");
                        // Only the reply for the last project completes the task. Every earlier
                        // reply re-enters syncTaskAndFeeds, so the task sends one success message
                        // in total.
                        if (projectIds.size() == 0) {
                            sendSuccessMessage();
                        } else {
                            syncTaskAndFeeds();
                        }
                    } else {
                        Object projectIdObj = paraMap.get("projectId");

                        String tsKey = "PROJECT_TASK_" + projectIdObj;
                        App.setTs(tsKey, (Long) data.get("ts"));

                        // One handle serves both tasks and feeds and is closed after both are
                        // saved.
                        YSQLiteDatabase db = new YSQLiteDatabase(getApplicationContext(), true);


                        Object taskListObj = data.get("tasks");
                        if (taskListObj != null) {
                            List<NhTask> taskList = new ArrayList<>();
                            ArrayList list = (ArrayList) taskListObj;

                            for (Object taskObj : list) {
                                HashMap<String, Object> taskMap = (HashMap<String, Object>) taskObj;
                                // Each pull call names a nested object, its field and the flat key
                                // that NhTask receives, such as project, id and projectId.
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

                        Object feedObj = data.get("taskFeeds");
                        if (feedObj != null) {
                            List<NhTaskFeed> feeds = JsonUtil.readObjectList(feedObj, NhTaskFeed.class);
                            // Feed media join the same download queues as the records, which is
                            // why fetchAudio and fetchPhoto run after this task.
                            for (NhTaskFeed feed : feeds) {
                                if (StringUtil.hasContent(feed.getAudioPath())) {
                                    audioList.add(feed.getAudioPath());
                                }
                                if (StringUtil.hasContent(feed.getPhotoPath())) {
                                    photoList.addAll(Arrays.asList(feed.getPhotoPath().split(";")));
                                }
                            }

                            db.deleteAll(feeds);
                            db.saveAll(feeds);
                        }

                        db.close();

                        List<Long> projectIds = (List<Long>) paraMap.get("projectIds");
                        if (projectIds.size() == 0) {
                            sendSuccessMessage();
                        } else {
                            syncTaskAndFeeds();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches messages newer than the stored ts, which is keyed by the endpoint path itself, and
     * inserts each message as a new local row.
     */
    private void syncNewMessage() {

        Map<String, Object> postModel = MapUtil.make().add("ts", App.getTs("/api/new_message")).dict();
        final String url = "/api/new_message";

        RequestService.postObjectAsync(url, postModel, this.handler, new SuccessCallback() {

            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                int staus = (Integer) data.get("status");
                if (staus == 0) {
                    sendSuccessMessage();
                } else {
                    App.setTs("/api/new_message", (Long) data.get("ts"));
                    ArrayList jsonObj = (ArrayList) data.get("messages");
                    List<NewMessage> list = new ArrayList<>();
                    for (int i = 0; i < jsonObj.size(); i++) {
                        HashMap<String, Object> messageMap = (HashMap<String, Object>) jsonObj.get(i);
                        NewMessage newMessage = new NewMessage();
                        // The local id and creation time are made here, and every row gets status
                        // 1 with no readAt. Unlike saveData, nothing is deleted first, so each
                        // reply adds rows.
                        newMessage.setId(IdWorker.nextId());
                        newMessage.setCreatedAt(DateUitls.now());
                        newMessage.setStatus(1);
                        newMessage.setReadAt(null);
                        // at must arrive as a non-null Long, because this cast unboxes it.
                        newMessage.setAt(new Date((long) messageMap.get("at")));
                        newMessage.setFlag((String) messageMap.get("flag"));
                        newMessage.setRelId((Long) messageMap.get("relId"));
                        newMessage.setMessageId((Long) messageMap.get("messageId"));
                        list.add(newMessage);
                    }
                    YSQLiteDatabase db = new YSQLiteDatabase(getApplicationContext(), true);
                    db.saveAll(list);
                    db.close();
                    sendSuccessMessage();
                }
            }
        });
    }

}
