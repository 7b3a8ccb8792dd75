/*
 * The intent's photoNo and photoType go into paraMap. The single task hands photoNo to
 * RequestService along with this service's handler, so the chain waits for an asynchronous result.
 * On success the callback posts a PhotoUploadEvent built from photoType and the response's no
 * field, then advances the chain. Errors come back to handler with a negative arg1 and stop the
 * chain.
 */
package sea.sailfish.service.base;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;

import sea.sailfish.model.eventbean.PhotoUploadEvent;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;

/**
 * Uploads one photo of the photo dir and posts PhotoUploadEvent with its server name.
 */
public class SyncPhotoService extends BaseSyncService {

    @Override
    protected void init(Intent intent) {
        paraMap.put("photoNo", intent.getStringExtra("photoNo"));
        paraMap.put("photoType", intent.getStringExtra("photoType"));

        taskNames = new String[]{
                "uploadPhoto",
        };
    }

    private void uploadPhoto() {
        RequestService.postImageAsync(getStringPara("photoNo"), handler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                // paraMap still holds this start's values here, because the chain does not clear
                // it until the success or failure message has been handled.
                EventBus.getDefault().post(new PhotoUploadEvent(getStringPara("photoType"), (String) data.get("no")));
                sendSuccessMessage();
            }
        });
    }
}
