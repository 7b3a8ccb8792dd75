/*
 * Sends the name, company and three photo paths from the launching intent to the profile update
 * endpoint, then copies them into the locally saved AccountProfile. init copies the extras into
 * paraMap and lists two tasks. updateUser posts the values and, on response, updates the local
 * profile and deletes replaced photo files. updateMine then posts an AccountProfileUpdateEvent so
 * subscribers can reload the profile.
 */
package sea.sailfish.service.base;

import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.app.App;
import sea.sailfish.dbo.base.AccountProfile;
import sea.sailfish.model.eventbean.AccountProfileUpdateEvent;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.StringTOObjectMap;
import sea.sailfish.utils.StringUtil;

public class AuthenIDentitiyService extends BaseSyncService {

    private String[] photoArr;

    @Override
    protected void init(Intent intent) {
        paraMap.put("name", intent.getStringExtra("name"));
        paraMap.put("company", intent.getStringExtra("company"));
        paraMap.put("photoPathA", intent.getStringExtra("photoPathA"));
        paraMap.put("photoPathB", intent.getStringExtra("photoPathB"));
        paraMap.put("photoPathC", intent.getStringExtra("photoPathC"));
        photoArr = intent.getStringArrayExtra("photoPath");
        // updateUser is listed first so the saved profile already holds the new values when
        // updateMine's event tells listeners to read it.
        taskNames = new String[]{
                "updateUser",
                "updateMine"
        };
    }

    private void updateUser() {
        String url = "/api/profile/update";

        Map<String, Object> postModel = StringTOObjectMap.make()
                .add("name", paraMap.get("name"))
                .add("company", paraMap.get("company"))
                .add("photoPathA", paraMap.get("photoPathA"))
                .add("photoPathB", paraMap.get("photoPathB"))
                .add("photoPathC", paraMap.get("photoPathC"))
                .dict();

        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> dict) throws IOException {
                AccountProfile profile = App.getProfile();

                profile.setName((String)paraMap.get("name"));
                // Title is set from the name value, the same as name.
                profile.setTitle((String)paraMap.get("name"));
                profile.setCompany((String)paraMap.get("company"));

                String photoPathA = (String)paraMap.get("photoPathA");
                // The old local photo file is deleted only when both paths are non-empty and
                // differ: old "a.jpg" and new "b.jpg" deletes a.jpg. An empty new path keeps the
                // old file but still overwrites the stored path.
                if(StringUtil.hasContent(photoPathA)
                        && StringUtil.hasContent(profile.getPhotoPathA())
                        && !photoPathA.equals(profile.getPhotoPathA())) {
                    FileUtil.deletePhotoFile(profile.getPhotoPathA());
                }
                profile.setPhotoPathA(photoPathA);

                String photoPathB = (String)paraMap.get("photoPathB");
                if(StringUtil.hasContent(photoPathB)
                        && StringUtil.hasContent(profile.getPhotoPathB())
                        && !photoPathB.equals(profile.getPhotoPathB())) {
                    FileUtil.deletePhotoFile(profile.getPhotoPathB());
                }
                profile.setPhotoPathB(photoPathB);

                String photoPathC = (String)paraMap.get("photoPathC");
                if(StringUtil.hasContent(photoPathC)
                        && StringUtil.hasContent(profile.getPhotoPathC())
                        && !photoPathC.equals(profile.getPhotoPathC())) {
                    FileUtil.deletePhotoFile(profile.getPhotoPathC());
                }
                profile.setPhotoPathC(photoPathC);

                // Saving once after all setters stores the merged profile before success is
                // reported.
                App.saveProfile(profile);

                sendSuccessMessage("提交成功");
            }
        });
    }

    private void updateMine()
    {
        // The event is sent only after updateUser has saved the profile, so subscribers reading
        // App.getProfile() get the submitted values.
        EventBus.getDefault().post(new AccountProfileUpdateEvent());
        sendSuccessMessage();
    }
}
