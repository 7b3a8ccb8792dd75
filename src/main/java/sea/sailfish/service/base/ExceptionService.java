/*
 * Uploads a crash report kept in MyCache under crashTitle and crashStackTrace, as the single task
 * sendException. If no title is cached the task ends at once. Otherwise it posts the account id,
 * the current local time, the title and the multi-line stack trace. Both cache entries are removed
 * only in the response callback, so the report stays cached until a response arrives.
 */
package sea.sailfish.service.base;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sea.sailfish.app.App;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.StringTOObjectMap;
import sea.sailfish.utils.StringUtil;

public class ExceptionService extends BaseSyncService {
    private MyCache myCache;

    // 初始化，传入任务名组
    @Override
    protected void init(Intent intent) {
        taskNames = new String[]{
                "sendException",
        };
    }

    @Override
    protected void syncByName(String taskName) {
        // This service maps task names to its own methods; an unknown name is only logged and
        // never gets a success message.
        switch (taskName) {
            case "sendException":
                sendException();
                break;
            default:
                Log.e(LOG_TAG, "错误的任务名称："+taskName);
                break;
        }
    }

//----------------------------------------------------------------------------------------------------------------------

    private void sendException() {
        myCache = MyCache.get(getApplicationContext());

        String crash = myCache.getAsString("crashTitle");
        // A null or empty title means there is no report to send.
        if (StringUtil.isNullOrEmpty(crash)) {
            sendSuccessMessage();
        } else {
            Map<String, Object> postModel = StringTOObjectMap
                    .make()
                    .add("accountId", App.getAccountId())
                    .add("at", new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date()))
                    .add("crash", myCache.getAsString("crashTitle"))
                    .add("stackTrace", myCache.getAsMultilineString("crashStackTrace"))
                    .dict();

            String url = "/api/elog";

            RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
                @Override
                public void onResponse(HashMap<String, Object> data) throws IOException {
                    // Both keys are cleared together, so a later run does not send the same crash
                    // again.
                    ExceptionService.this.myCache.remove("crashTitle");
                    ExceptionService.this.myCache.remove("crashStackTrace");

                    sendSuccessMessage();
                }
            });
        }
    }

}	// class定义
