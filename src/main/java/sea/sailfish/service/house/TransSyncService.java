/*
 * Pulls a project's tasks and task feeds from the server and stores them locally, then posts an
 * R_NH_TASK_AND_FEED event. The project id arrives in the Intent and is kept in paraMap for the
 * request. A saved timestamp per project goes with each request, and the one returned is stored
 * for the next call. Steps run through syncByName, which maps each task name to its method.
 */
package sea.sailfish.service.house;

import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.app.App;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.dbo.nh.NhTaskFeed;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.StringTOObjectMap;

public class TransSyncService extends BaseSyncService {
    @Override
    protected void init(Intent intent) {
        // A missing extra gives -1, which is still sent to the server as the project id.
        long projectId = intent.getLongExtra("projectId", -1);
        paraMap.put("projectId", projectId);
        taskNames = new String[]{
                "syncTask",
                "sendUpdateEvent",
        };
    }

    /**
     * Names not listed in a case do nothing, so a new entry in taskNames also needs a case here.
     */
    @Override
    protected void syncByName(String taskName) {
        switch (taskName) {
            case "syncTask":
                syncTask();
                break;

            case "sendUpdateEvent":
                sendUpdateEvent();
                break;

        }
    }


    private void syncTask() {
        Object projectIdObj = paraMap.get("projectId");
        // Per-project key, e.g. projectId 12 gives "PROJECT_TASK_12".
        String tsKey = "PROJECT_TASK_" + projectIdObj;
        Map<String, Object> postModel = StringTOObjectMap
                .make()
                .add("projectId", projectIdObj)
                .add("ts", App.getTs(tsKey))
                .dict();

        String url = "/api/project/task";
        RequestService.postObjectAsync(
                url,
                postModel,
                handler,
                new SuccessCallback() {
                    @Override
                    public void onResponse(HashMap<String, Object> data) throws IOException {
                        // The value must be an Integer, or the cast throws.
                        int staus = (int) data.get("status");
                        // Status 0 finishes the step without touching the timestamp or the
                        // database.
                        if (staus == 0) {
                            sendSuccessMessage();
                        } else {
                            Object projectIdObj = paraMap.get("projectId");
                            String tsKey = "PROJECT_TASK_" + projectIdObj;
                            // The new timestamp is saved before the data is written, so it is
                            // stored even if a later step throws.
                            App.setTs(tsKey, (Long) data.get("ts"));
                            YSQLiteDatabase db = new YSQLiteDatabase(getApplicationContext(), true);
                            Object taskListObj = data.get("tasks");
                            if (taskListObj != null) {
                                List<NhTask> taskList = new ArrayList<>();
                                ArrayList list = (ArrayList) taskListObj;
                                for (Object taskObj : list) {
                                    HashMap<String, Object> taskMap = (HashMap<String, Object>) taskObj;
                                    // Each pull call passes a nested key ("project", "customer"
                                    // and so on), its "id" field and a flat key such as
                                    // "projectId", before the map becomes an NhTask.
                                    JsonUtil.pull(taskMap, "project", "id", "projectId");
                                    JsonUtil.pull(taskMap, "customer", "id", "customerId");
                                    JsonUtil.pull(taskMap, "consultant", "id", "consultantId");
                                    JsonUtil.pull(taskMap, "broker", "id", "brokerId");
                                    JsonUtil.pull(taskMap, "rule", "id", "ruleId");

                                    taskList.add(JsonUtil.fromMap(taskMap, NhTask.class));
                                }
                                // Deleting the same objects before saving them replaces the stored
                                // rows with the server's copy instead of adding duplicates.
                                db.deleteAll(taskList);
                                db.saveAll(taskList);
                            }

                            Object feedObj = data.get("taskFeeds");
                            if (feedObj != null) {
                                List<NhTaskFeed> feeds = JsonUtil.readObjectList(feedObj, NhTaskFeed.class);
                                db.deleteAll(feeds);
                                db.saveAll(feeds);
                            }

                            // The one database handle serves both lists and is closed only after
                            // both are written.
                            db.close();
                            sendSuccessMessage();
                        }
                    }
                }
        );
    }

    private void sendUpdateEvent() {
        // Listeners get one event for tasks and feeds together.
        EventBus.getDefault().post(new ResourceEvent("R_NH_TASK_AND_FEED"));
        sendSuccessMessage();
    }

}
