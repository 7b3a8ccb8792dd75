/*
 * Sends user feedback text as the single task sendFeedback. init copies the content extra from the
 * starting Intent into paraMap. sendFeedback posts it with an empty category and title plus the
 * account's name and phone, then sends a success message carrying text.
 */
package sea.sailfish.service.base;

import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import sea.sailfish.app.App;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.MapUtil;

public class FeedbackService extends BaseSyncService {

    // 初始化，传入任务名组
    @Override
    protected void init(Intent intent) {
        // Intent.getStringExtra returns null when the extra is missing, and that null is what gets
        // posted as content.
        paraMap.put("content", intent.getStringExtra("content"));

        taskNames = new String[]{
                "sendFeedback",
        };
    }

//----------------------------------------------------------------------------------------------------------------------
// 业务实现

    private void sendFeedback() {

        String url = "/api/feedback/create";
        Map<String, Object> postModel = MapUtil
                .make()
                .add("category","")
                .add("title", "")
                .add("content", paraMap.get("content"))
                .add("name", App.getAccountTitle())
                .add("phone", App.getAccountPhone())
                .dict();

        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @Override public void onResponse(HashMap<String, Object> data) throws IOException {
                sendSuccessMessage("提交成功");
            }
        });
    }

}	// class定义
