/*
 * Posts a follow-up record for a task: it uploads an optional audio file, compresses and uploads
 * each local photo, submits the record with the numbers the server returns, then renames and
 * deletes the local files. init copies the Intent extras into paraMap and lists the steps in
 * taskNames in that order. The steps report completion by calling sendSuccessMessage, or
 * sendFailureMessage when a compression fails. Data passes between steps through fields: photo
 * names move from toCompressPhotoList to toUploadPhotoList, and server numbers land in
 * uploadedPhotoList and uploadeMap, so putIn and renamePhoto rely on the earlier steps having run.
 */
package sea.sailfish.service.nh;

import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.nh.NhTaskFeed;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.StringUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FollowUpService extends BaseSyncService {
    private String path;
    /**
     * Photo names still waiting to be compressed; compressPhoto takes them from the front until
     * the list is empty.
     */
    private List<String> toCompressPhotoList = new ArrayList<>();
    /**
     * Names of the compressed files, filled by compressPhoto and taken from the front by
     * uploadPhoto.
     */
    private List<String> toUploadPhotoList = new ArrayList<>();
    private List<String> uploadedPhotoList = new ArrayList<>();
    private List<String> toPhotoList = new ArrayList<>();
    /**
     * Maps each compressed file name to the number the server gave it; renamePhoto uses it.
     */
    private HashMap<String, String> uploadeMap = new HashMap<>();

    @Override
    protected void init(Intent intent) {
        // -1 stands for a missing taskId or at extra, and putIn forwards the value unchanged.
        paraMap.put("taskId", intent.getLongExtra("taskId", -1L));
        paraMap.put("at", intent.getLongExtra("at", -1L));
        paraMap.put("content", intent.getStringExtra("content"));
        paraMap.put("audioPath", intent.getStringExtra("audioPath"));
        paraMap.put("photoPath", intent.getStringExtra("photoPath"));
        //添加本地照片待压缩
        Collections.addAll(toCompressPhotoList, StringUtil.split(intent.getStringExtra("photoPath"), ";"));
        // A copy of the original names is kept because compressPhoto empties toCompressPhotoList;
        // deletePhoto later removes these originals.
        toPhotoList.addAll(toCompressPhotoList);
        path = FileUtil.getPhotoDir();
        taskNames = new String[]{"uploadAudio", "compressPhoto", "uploadPhoto", "putIn", "renamePhoto", "deletePhoto"};
    }

    private void uploadAudio() {
        String sourceAudioPath = getStringPara("audioPath");
        // With no audio the step succeeds at once and targetAudioPath stays unset, so putIn sends
        // a null audioPath and skips the audio rename.
        if (StringUtil.isNullOrEmpty(sourceAudioPath)) {
            sendSuccessMessage();
        } else {
            RequestService.postAudioAsync(sourceAudioPath, handler, new SuccessCallback() {
                @Override
                public void onResponse(HashMap<String, Object> data) throws IOException {
                    // The server's "no" becomes targetAudioPath; putIn sends it and then renames
                    // the local audio file to it.
                    String targetAudioPath = (String) data.get("no");
                    paraMap.put("targetAudioPath", targetAudioPath);
                    sendSuccessMessage();
                }
            });
        }
    }

    /**
     * 开始压缩
     */
    private void compressPhoto() {
        // Compresses one photo per call and recurses from onSuccess, so photos are handled
        // strictly one after another. For example, three names give three compressions and then
        // the success message.
        if (toCompressPhotoList.isEmpty()) {
            sendSuccessMessage();
        } else {
            String photoName = toCompressPhotoList.remove(0);
            // Empty names, such as those left by the ";" split, are skipped without compressing.
            if (StringUtil.isNullOrEmpty(photoName)) {
                compressPhoto();
            } else {
                String vommpress = path + photoName;
                // Source and target are both the photo directory. Luban's ignoreBy(100) leaves
                // images under 100 KB uncompressed.
                Luban.with(this.getApplicationContext()).load(vommpress).ignoreBy(100).setTargetDir(path).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("压缩图片", "开始压缩");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Only the file name is kept, because uploadPhoto and the rename work with
                        // names relative to the photo directory.
                        toUploadPhotoList.add(file.getName());
                        Log.i("压缩图片", "压缩成功 保存后 文件" + file.getAbsolutePath());
                        compressPhoto();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("压缩图片", "压缩出错");
                        // One failed photo fails the whole step, and the names still in the list
                        // are never compressed.
                        sendFailureMessage();
                    }
                }).launch();
            }
        }
    }

    private void uploadPhoto() {
        // Uploads one compressed photo per call and recurses from the response callback; the step
        // ends when the list is empty.
        if (toUploadPhotoList.isEmpty()) {
            sendSuccessMessage();
        } else {
            String photoName = toUploadPhotoList.remove(0);
            if (StringUtil.isNullOrEmpty(photoName)) {
                uploadPhoto();
            } else {
                RequestService.postImageAsync(photoName, handler, new SuccessCallback() {
                    @Override
                    public void onResponse(HashMap<String, Object> data) throws IOException {
                        String targetPhotoNo = (String) data.get("no");
                        Log.i("同步照片", targetPhotoNo);
                        uploadedPhotoList.add(targetPhotoNo);
                        // Remembers which local file got which server number so that renamePhoto
                        // can rename the compressed copy.
                        uploadeMap.put(photoName, targetPhotoNo);
                        uploadPhoto();
                    }
                });
            }
        }
    }

    private void putIn() {
        String url = "/api/project/follow";
        // Server numbers A1 and B2 are sent as "A1;B2"; with no uploaded photos photoPath is null.
        String photoPaths = uploadedPhotoList.isEmpty() ? null : StringUtil.join(";", uploadedPhotoList);
        Map<String, Object> modler = MapUtil.make()
                .add("taskId", paraMap.get("taskId"))
                .add("at", paraMap.get("at"))
                .add("content", paraMap.get("content"))
                .add("audioPath", paraMap.get("targetAudioPath"))
                .add("photoPath", photoPaths)
                .dict();
        RequestService.postObjectAsync(url, modler, handler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                Log.i("跟进服务返回数据", "" + data);
                Object taskMap = data.get("task");
                YSQLiteDatabase db = new YSQLiteDatabase(FollowUpService.this.getApplicationContext(), true);
                if (taskMap != null) {
                    List<NhTaskFeed> feeds = JsonUtil.readObjectList(taskMap, NhTaskFeed.class);
                    // Deleting before saving replaces any stored rows for the returned feeds.
                    db.deleteAll(feeds);
                    db.saveAll(feeds);
                }
                db.close();
                String sourceAudioPath = getStringPara("audioPath");
                String targetAudioPath = getStringPara("targetAudioPath");
                // The local audio is renamed to its server number only when there was audio and
                // the upload returned a number.
                if (StringUtil.hasContent(sourceAudioPath) && StringUtil.hasContent(targetAudioPath))
                    FileUtil.renameFile(FileUtil.getAudioDir(), sourceAudioPath, targetAudioPath);
                sendSuccessMessage();
            }
        });
    }

    private void renamePhoto() {
        if (uploadeMap.isEmpty()) {
            sendSuccessMessage();
        } else {
            for (Map.Entry<String, String> pair : uploadeMap.entrySet()) {
                // Each compressed copy in the photo directory takes the server number as its new
                // name.
                FileUtil.renameFile(FileUtil.getPhotoDir(), pair.getKey(), pair.getValue());
            }
            sendSuccessMessage();
        }
    }

    private void deletePhoto() {
        if (toPhotoList.isEmpty()) {
            sendSuccessMessage();
        } else {
            for (String name : toPhotoList) {
                // Deletes the photos by their original, uncompressed names.
                FileUtil.deletePhotoFile(name);
            }
            sendSuccessMessage();
        }
    }
}
