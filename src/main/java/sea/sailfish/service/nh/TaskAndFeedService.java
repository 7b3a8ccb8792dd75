/*
 * Refreshes one project's tasks and follow-up feeds, together with customers and transaction
 * demands, then downloads the feeds' audio and photo files and announces completion. init stores
 * projectId and lists eight steps in taskNames; the steps report completion with
 * sendSuccessMessage from their callbacks. syncTask passes the media names to fetchAudio and
 * fetchPhoto through lists in paraMap, and those steps use up one name per download. fetchModel
 * and saveData serve Customer and TransDemand: each fetches records through a per-type timestamp
 * kept by App and replaces the matching local rows.
 */
package sea.sailfish.service.nh;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.app.App;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.IDbo;
import sea.sailfish.dbo.house.TransDemand;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.dbo.nh.NhTaskFeed;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.CustomerModule;
import sea.sailfish.module.house.ModelExchangeListner;
import sea.sailfish.module.house.TransDemandSyncModule;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.DownloadSuccessCallback;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.ObjectUtil;
import sea.sailfish.utils.StringTOObjectMap;
import sea.sailfish.utils.StringUtil;

/**
 * 任务和跟进的同步服务
 */

public class TaskAndFeedService extends BaseSyncService {
    /**
     * Filled by fetchModel for record and supply types; fetchAudio and fetchPhoto read the lists
     * that syncTask stores in paraMap.
     */
    private List<String> audioList = new ArrayList<>();
    private List<String> photoList = new ArrayList<>();
    /**
     * City codes gathered by fetchModel from the four trade types; the set ignores duplicates.
     */
    private Set<String> cityList = new HashSet<>();

    @Override
    protected void init(Intent intent) {
        // -1 stands for a missing projectId and becomes part of the timestamp key in syncTask.
        paraMap.put("projectId", intent.getLongExtra("projectId", -1L));
        taskNames = new String[]{
                "syncCustomer",
                "syncTransDemand",
                "fetchCustomer",
                "fetchTransDemand",
                "syncTask",
                "fetchAudio",
                "fetchPhoto",
                "sendFinishEvent"
        };
    }

    //同步客户
    private void syncCustomer() {
        // The id map handed to onMapResult is ignored; the callback only moves the service on.
        CustomerModule.sync(getApplicationContext(), this.handler, new ModelExchangeListner() {
            @Override
            public void onMapResult(HashMap<String, Long> idMap) {
                sendSuccessMessage();
            }
        });
    }

    //同步交易需求
    private void syncTransDemand() {
        // As in syncCustomer, the result map is ignored and success is reported.
        TransDemandSyncModule.sync(getApplicationContext(), this.handler, new ModelExchangeListner() {
            @Override
            public void onMapResult(HashMap<String, Long> idMap) {
                sendSuccessMessage();
            }
        });
    }

    private void fetchCustomer() {
        // Posts to /api/customer with the timestamp key CUSTOMER; see fetchModel.
        this.fetchModel(Customer.class);
    }

    private void fetchTransDemand() {
        // Posts to /api/transdemand with the timestamp key TRANSDEMAND.
        this.fetchModel(TransDemand.class);
    }

    private void syncTask() {
        final Object projectIdObj = paraMap.get("projectId");
        // Timestamps are kept per project. For example, projectId 42 uses PROJECT_TASK_42, and a
        // missing extra gives PROJECT_TASK_-1.
        final String tsKey = "PROJECT_TASK_" + projectIdObj;
        Map<String, Object> postModel = StringTOObjectMap.make()
                .add("projectId", projectIdObj)
                .add("ts", App.getTs(tsKey))
                .dict();
        String url = "/api/project/task";
        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                int staus = (int) data.get("status");
                // With status 0 nothing is stored.
                if (staus != 0) {
                    // The key is built again from paraMap inside the callback; it matches the key
                    // used for the request.
                    Object projectIdObj = paraMap.get("projectId");
                    String tsKey = "PROJECT_TASK_" + projectIdObj;
                    App.setTs(tsKey, (long) data.get("ts"));
                    YSQLiteDatabase db = new YSQLiteDatabase(TaskAndFeedService.this.getApplicationContext(), true);
                    Object taskListObj = data.get("tasks");
                    if (taskListObj != null) {
                        List<NhTask> taskList = new ArrayList<>();
                        for (Object taskObj : (ArrayList) taskListObj) {
                            HashMap<String, Object> taskMap = (HashMap) taskObj;
                            // Each pull names a nested object, its id field and a flat key such as
                            // projectId, preparing the map before fromMap builds the NhTask.
                            JsonUtil.pull(taskMap, "project", "id", "projectId");
                            JsonUtil.pull(taskMap, "customer", "id", "customerId");
                            JsonUtil.pull(taskMap, "consultant", "id", "consultantId");
                            JsonUtil.pull(taskMap, "broker", "id", "brokerId");
                            JsonUtil.pull(taskMap, "rule", "id", "ruleId");
                            NhTask demandtask = JsonUtil.fromMap(taskMap, NhTask.class);
                            taskList.add(demandtask);
                        }
                        // Deleting and then saving replaces the stored tasks with the server's
                        // versions.
                        db.deleteAll(taskList);
                        db.saveAll(taskList);
                    }
                    Object feedObj = data.get("taskFeeds");
                    // These fresh lists hide the fields of the same name, so only this response's
                    // media are passed on.
                    List<String> audioList = new ArrayList<>();
                    List<String> photoList = new ArrayList<>();
                    if (feedObj != null) {
                        List<NhTaskFeed> feeds = JsonUtil.readObjectList(feedObj, NhTaskFeed.class);
                        for (NhTaskFeed feed : feeds) {
                            if (StringUtil.hasContent(feed.getAudioPath())) {
                                audioList.add(feed.getAudioPath());
                            }
                            if (StringUtil.hasContent(feed.getPhotoPath())) {
                                // A photoPath such as "a.jpg;b.jpg" yields two names.
                                photoList.addAll(Arrays.asList(feed.getPhotoPath().split(";")));
                                Log.i(LOG_TAG, feed.getPhotoPath());
                            }
                        }
                        db.deleteAll(feeds);
                        db.saveAll(feeds);
                    }
                    db.close();
                    // The lists are stored only on this branch; with status 0 they stay unset, and
                    // the fetch steps succeed at once.
                    paraMap.put("audioList", audioList);
                    paraMap.put("photoList", photoList);
                    for (String photo : photoList) {
                        Log.i(LOG_TAG, photo);
                    }
                    sendSuccessMessage();
                } else {
                    sendSuccessMessage();
                }
            }
        });
    }

    private void fetchAudio() {
        Object audioListObj = paraMap.get("audioList");
        if (audioListObj == null) {
            sendSuccessMessage();
        } else {
            final List<String> audioList = (List<String>) audioListObj;
            // A missing or empty list ends the step without any download.
            if (audioList == null || audioList.size() == 0) {
                sendSuccessMessage();
            } else {
                // Downloads the first name and recurses from the callback: ["x","y"] means
                // download x, download y, then report success. The shrinking list is put back into
                // paraMap each time.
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

    private void fetchPhoto() {
        Object photoListObj = paraMap.get("photoList");
        if (photoListObj == null) {
            sendSuccessMessage();
        } else {
            final List<String> photoList = (List<String>) photoListObj;
            if (photoList == null || photoList.size() == 0) {
                sendSuccessMessage();
            } else {
                String photoName = photoList.remove(0);
                // Photos follow the same one-at-a-time pattern as fetchAudio.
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

    private void sendFinishEvent() {
        // The R_NH_TASK_AND_FEED key tells listeners that task and feed data has been refreshed.
        EventBus.getDefault().post(new ResourceEvent("R_NH_TASK_AND_FEED"));
        sendSuccessMessage();
    }

    private <T extends IDbo> void fetchModel(final Class<T> classType) {
        // The class name gives both the timestamp key and the URL: TransDemand maps to the key
        // TRANSDEMAND and the URL /api/transdemand.
        final String tsKey = classType.getSimpleName().toUpperCase();
        Map<String, Object> postModel = MapUtil.make()
                .add("ts", App.getTs(tsKey))
                .dict();
        String url = "/api/" + classType.getSimpleName().toLowerCase();
        RequestService.postObjectAsync(url, postModel, this.handler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                int staus = (Integer) data.get("status");
                // Status 0 stores nothing and leaves the timestamp unchanged.
                if (staus == 0) {
                    sendSuccessMessage();
                } else {
                    App.setTs(tsKey, (long) data.get("ts"));
                    String attrName = "models";
                    // Customer responses carry their records under customers; the other types use
                    // models.
                    if (tsKey.equals("CUSTOMER")) {
                        attrName = "customers";
                    }
                    ArrayList list = (ArrayList) data.get(attrName);
                    // For the four trade types, only the first customer's id is copied, into both
                    // customerId and customerIds. For example, customers [{id:7},{id:9}] gives 7
                    // for both.
                    if (list != null && ("TRANSDEMAND".equals(tsKey) || "TRANSSUPPLY".equals(tsKey) || "LEASEDEMAND".equals(tsKey) || "LEASESUPPLY".equals(tsKey))) {
                        ArrayList objList = new ArrayList<>();
                        for (Object obj : list) {
                            HashMap<String, Object> modelObj = (HashMap) obj;
                            ArrayList customerList = (ArrayList) modelObj.get("customers");
                            // A model with no or an empty customers list is kept without them.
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
                    // Records without a cityCode are skipped.
                    if (list != null && list.size() > 0 && cityTables.contains(tsKey)) {
                        for (int i = 0; i < list.size(); i++) {
                            Object obj = list.get(i);
                            HashMap<String, Object> hm = (HashMap) obj;
                            Object cityObj = hm.get("cityCode");
                            if (cityObj != null) {
                                cityList.add((String) cityObj);
                            }
                        }
                    }
                    // Saves after the customer ids have been added, so the stored models include
                    // them.
                    TaskAndFeedService.this.saveData(list, classType);
                    if (list != null) {
                        Log.i(LOG_TAG, "同步" + tsKey + "信息, 同步了" + list.size() + "条数据");
                    }
                    // Audio and photo names from record types are added to the fields; photoPath
                    // is split on ";".
                    if (list != null && (tsKey.equals("TRANSRECORD") || tsKey.equals("LEASERECORD"))) {
                        for (Object obj : list) {
                            HashMap<String, Object> modelObj = (HashMap) obj;
                            Object audioPathObj = modelObj.get("audioPath");
                            if (audioPathObj != null) {
                                audioList.add((String) audioPathObj);
                            }
                            Object photoPathObj = modelObj.get("photoPath");
                            if (photoPathObj != null) {
                                photoList.addAll(Arrays.asList(((String) photoPathObj).split(";")));
                            }
                        }
                        Log.i(LOG_TAG, "audio count:" + audioList.size());
                        Log.i(LOG_TAG, "photo count:" + photoList.size());
                    } else if (list != null && (tsKey.equals("TRANSSUPPLY") || tsKey.equals("LEASESUPPLY"))) {
                        for (Object obj : list) {
                            HashMap<String, Object> modelObj = (HashMap) obj;
                            // Supply types contribute only photos, taken from roomPics.
                            Object photoPathObj = modelObj.get("roomPics");
                            if (photoPathObj != null) {
                                photoList.addAll(Arrays.asList(((String) photoPathObj).split(";")));
                            }
                        }
                        Log.i(LOG_TAG, "audio count:" + audioList.size());
                        Log.i(LOG_TAG, "photo count:" + photoList.size());
                    }
                    TaskAndFeedService.this.sendSuccessMessage();
                }

            }
        });
    }

    /**
     * Builds each model from its map with sync state 0, then replaces the matching rows by
     * deleting and saving them. A null list writes nothing and opens no database.
     */
    private <T extends IDbo> void saveData(ArrayList list, Class<T> classType) {
        List<T> models = new ArrayList();
        if (list != null) {
            for (Object obj : list) {
                HashMap<String, Object> map = (HashMap) obj;
                T model = JsonUtil.fromMap(map, classType);
                model.setSyncState(0);
                models.add(model);
            }

            YSQLiteDatabase db = new YSQLiteDatabase(this.getApplicationContext(), true);
            db.deleteAll(models);
            db.saveAll(models);
            db.close();
        }
    }
}
