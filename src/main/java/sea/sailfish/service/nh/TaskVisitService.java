/*
 * Asks the server to arrange a visit for one task and saves the task it returns. init copies
 * taskId and visitAt from the Intent into paraMap and lists the single step visitApply, which
 * syncByName maps to its method. visitApply posts both values; in the response callback it turns
 * the returned task map into an NhTask, saves it and reports success.
 */
package sea.sailfish.service.nh;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.StringTOObjectMap;

public class TaskVisitService extends BaseSyncService {
    @Override
    protected void init(Intent intent) {
        // Both extras default to -1 when absent and are sent unchanged.
        paraMap.put("taskId", intent.getLongExtra("taskId", -1L));
        paraMap.put("visitAt", intent.getLongExtra("visitAt", -1L));

        taskNames = new String[]{
                "visitApply"
        };
    }

    @Override
    protected void syncByName(String name) {
        // Any name other than visitApply is only logged under LOG_TAG, and this method sends no
        // message for it.
        switch (name) {
            case "visitApply":
                visitApply();
                break;
            default:
                Log.e(LOG_TAG, "错误的任务名称：" + name);
        }
    }

    private void visitApply() {
        DateUitls.getTirms();

        Map<String, Object> postModel = StringTOObjectMap.make()
                .add("taskId", paraMap.get("taskId")) // 任务id
                .add("visitAt", paraMap.get("visitAt")) //带访时间
                .dict();

        String url = "/api/project/visit_apply";
        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                // This uses the same conversion as after a report request: one pull call per
                // nested object, then fromMap builds the NhTask.
                HashMap<String, Object> taskMap = (HashMap<String, Object>) data.get("task");

                JsonUtil.pull(taskMap, "project", "id", "projectId");
                JsonUtil.pull(taskMap, "customer", "id", "customerId");
                JsonUtil.pull(taskMap, "consultant", "id", "consultantId");
                JsonUtil.pull(taskMap, "broker", "id", "brokerId");
                JsonUtil.pull(taskMap, "rule", "id", "ruleId");

                NhTask demandtask = JsonUtil.fromMap(taskMap, NhTask.class);

                YSQLiteDatabase db = new YSQLiteDatabase(getApplicationContext(), true);
                db.save(demandtask);
                db.close();
                // Success is reported only after the returned task has been saved.
                sendSuccessMessage("带访成功");
            }
        });
    }
}
