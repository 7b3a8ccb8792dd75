/*
 * Loads the account profile from the server and binds the push account to the user's id. It then
 * downloads the profile's photos one at a time. init lists three task methods by name, and each
 * task reports its outcome through sendSuccessMessage or sendFailureMessage. State passes between
 * tasks through the saved App profile and photoList.
 */
package sea.sailfish.service.base;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sea.sailfish.app.App;
import sea.sailfish.dbo.base.AccountProfile;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.DownloadSuccessCallback;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.StringUtil;

public class AccountProfileService extends BaseSyncService {
    /**
     * Filled by syncAccountProfile's callback with up to three non-empty photo paths and drained
     * from the front by fetchPhoto.
     */
    private List<String> photoList = new ArrayList<>();

    @Override
    protected void init(Intent intent) {
        // Order matters: bindAccount reads the profile that syncAccountProfile saves, and
        // fetchPhoto drains the list that task fills.
        taskNames = new String[]{
                "syncAccountProfile",
                "bindAccount",
                "fetchPhoto",
        };
    }

    private void syncAccountProfile() {
        String url = "/api/acc";

        RequestService.getObjectAsync(url, handler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> dict) throws IOException {
                //把name的值复制到phone
                dict.put("phone", dict.get("name"));

                //展开profile子对象
                JsonUtil.pullAndFlat(dict, "profile");
                AccountProfile profile = JsonUtil.fromMap(dict, AccountProfile.class);

                //储存AccountProfile对象和获取图片
                App.saveProfile(profile);
                // Only non-empty paths are queued; e.g. A and C set with B empty leaves the list
                // as [A, C].
                if(StringUtil.hasContent(profile.getPhotoPathA())) {
                    photoList.add(profile.getPhotoPathA());
                }
                if(StringUtil.hasContent(profile.getPhotoPathB())) {
                    photoList.add(profile.getPhotoPathB());
                }
                if(StringUtil.hasContent(profile.getPhotoPathC())) {
                    photoList.add(profile.getPhotoPathC());
                }
                // Success is reported only after the profile is saved and the list is filled, so
                // the later tasks see both.
                sendSuccessMessage();
            }
        });
    }

    /************************************************************************************************************
     ** 绑定推送账号
     ************************************************************************************************************/

    private void bindAccount() {
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.checkPushChannelStatus(new CommonCallback(){
            @Override
            public void onSuccess(String status) {
                // Binding is tried only when the channel status is "on" and the saved profile has
                // a non-empty id.
                if(status.equals("on")){
                    String userId = App.getProfile().getIda();
                    if(!TextUtils.isEmpty(userId)){
                        pushService.bindAccount(userId, new CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Log.d(LOG_TAG, "bindAccount success");
                                sendSuccessMessage();
                            }
                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                Log.d(LOG_TAG, "bindAccount errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                                sendFailureMessage();
                            }
                        });
                        // Return here so the fallback success below is not sent as well; the bind
                        // callbacks report the outcome instead.
                        return;
                    }
                }
                // Channel off or no push account: there is nothing to bind, so the chain goes on.
                sendSuccessMessage();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                sendFailureMessage();
            }
        });
    }

    private void fetchPhoto() {
        // End of the download chain: once the list is empty, or was never filled, the task reports
        // success.
        if(photoList == null || photoList.isEmpty()) {
            sendSuccessMessage();
            return;
        }
        // The head is removed before its request, so each path is fetched once; the download
        // callback calls fetchPhoto again for the next one, so two queued paths give two downloads
        // and then success.
        String photoName = photoList.remove(0);

        RequestService.getImageAsync(photoName, handler, new DownloadSuccessCallback() {
            @Override
            public void onResponse(String filepath) throws IOException {
                fetchPhoto();
            }
        });
    }

}
