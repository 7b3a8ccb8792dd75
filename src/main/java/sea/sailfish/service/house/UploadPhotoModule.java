/*
 * Runs the photo part of a sync as separate passes over one shared list: load it, compress each
 * photo, upload each, rename the compressed file and delete the original, then write the uploaded
 * names back per record. The service calls one pass per step and the passes must run in that
 * order, since each reads what the previous one stored on the PhotoProcessObject items.
 * photoListPos is a cursor shared by all passes; each pass starts at 0 and resets it to 0 when it
 * reaches the end. Every pass reports through UploadListener.onSuccess, and a failed compression
 * through onFailure.
 */
package sea.sailfish.service.house;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.model.PhotoProcessObject;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.LambdaUtil;
import sea.sailfish.utils.StringUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UploadPhotoModule {
    private final Context context;


    private UploadListener uploadListener;
    /**
     * Items are appended by preparePhotoList; nothing here removes them.
     */
    private List<PhotoProcessObject> photoList;
    /**
     * Index of the next item for the running pass; it must be 0 when a pass starts.
     */
    private int photoListPos = 0;
    private Handler handler;

    public UploadPhotoModule(Context context, Handler handler, UploadListener uploadListener) {
        this.photoList = new ArrayList<>();
        this.context = context;
        this.handler = handler;
        this.uploadListener = uploadListener;
    }

    public void preparePhotoList() {
        List<PhotoProcessObject> items = uploadListener.initData();
        // Null or empty data leaves the list as it is, and the later passes then succeed at once.
        if (items != null && !items.isEmpty()) {
            photoList.addAll(items);
        }
        photoListPos = 0;
        uploadListener.onSuccess();
    }

    public void compressPhoto() {
        // An empty list ends the pass right away.
        if (photoList.isEmpty()) {
            uploadListener.onSuccess();
        } else if (photoListPos >= photoList.size()) {
            photoListPos = 0;
            uploadListener.onSuccess();
        } else {
            // The cursor moves forward before the async work starts, so the callback's recursive
            // call picks up the next item.
            PhotoProcessObject photoPO = photoList.get(photoListPos++);
            // Items marked uploaded are skipped in this pass and in the upload and rename passes.
            if (photoPO.isUploaded()) {
                compressPhoto();
            } else {
                String photoDir = FileUtil.getPhotoDir();
                Luban.with(context)
                        .load(photoDir + photoPO.getOriginPath())
                        .ignoreBy(100)
                        .setTargetDir(photoDir)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                Log.i("压缩图片", "开始压缩");
                            }

                            @Override
                            public void onSuccess(File file) {
                                // Only the file name is kept, so uploadPhoto and
                                // renameAndDeletePhoto resolve it inside the photo directory.
                                photoPO.setCompressPath(file.getName());
                                Log.i("压缩图片", "压缩成功 保存后 文件" + file.getAbsolutePath());
                                compressPhoto();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i("压缩图片", "压缩出错");
                                // The cursor is not reset here, so the pass stops at the failed
                                // item.
                                uploadListener.onFailure();
                            }
                        }).launch();
            }
        }
    }

    public void uploadPhoto() {
        if (photoList.isEmpty()) {
            uploadListener.onSuccess();
        } else if (photoListPos >= photoList.size()) {
            photoListPos = 0;
            uploadListener.onSuccess();
        } else {
            // Example with three photos where the second is already uploaded: posts go out for
            // items 0 and 2, and the fourth call resets the cursor and succeeds.
            final PhotoProcessObject photoPO = photoList.get(photoListPos++);
            if (photoPO.isUploaded()) {
                uploadPhoto();
            } else {
                RequestService.postImageAsync(
                        photoPO.getCompressPath(),
                        handler,
                        new SuccessCallback() {
                            @Override
                            public void onResponse(HashMap<String, Object> data) throws IOException {
                                // The server's "no" value becomes the uploaded name used by the
                                // rename and path-writing passes.
                                String targetPhotoNo = (String) data.get("no");
                                Log.i("同步照片", targetPhotoNo);
                                photoPO.setUploadedPath(targetPhotoNo);
                                uploadPhoto();
                            }
                        }
                );
            }
        }
    }

    public void renameAndDeletePhoto() {
        if (photoList.isEmpty()) {
            uploadListener.onSuccess();
        } else if (photoListPos >= photoList.size()) {
            photoListPos = 0;
            uploadListener.onSuccess();
        } else {
            PhotoProcessObject photoPO = photoList.get(photoListPos++);
            if (photoPO.isUploaded()) {
                renameAndDeletePhoto();
            } else {
                // The compressed file takes the uploaded name in the photo directory, then the
                // original is deleted.
                FileUtil.renameFile(FileUtil.getPhotoDir(), photoPO.getCompressPath(), photoPO.getUploadedPath());
                FileUtil.deletePhotoFile(photoPO.getOriginPath());
                renameAndDeletePhoto();
            }
        }
    }

    /**
     * This pass does not use the cursor and, unlike the others, includes uploaded items, so each
     * record receives the full list of its photos.
     */
    public void updatePhotoPath() {
        if (photoList.isEmpty()) {
            uploadListener.onSuccess();
        } else {
            // Groups photos by the id of the record they belong to.
            HashMap<Long, List<PhotoProcessObject>> photoMap = LambdaUtil.groupBy(photoList, new LambdaUtil.selector<PhotoProcessObject, Long>() {
                @Override
                public Long toObj(PhotoProcessObject t) {
                    return t.getId();
                }
            });
            YSQLiteDatabase db = new YSQLiteDatabase(context, true);
            for (Map.Entry<Long, List<PhotoProcessObject>> pair : photoMap.entrySet()) {
                // Joins the uploaded names in list order, e.g. record 7 with photos uploaded as a
                // and b gets "a;b".
                String photoPath = StringUtil.join(";", LambdaUtil.tranformBy(pair.getValue(), new LambdaUtil.selector<PhotoProcessObject, String>() {
                    @Override
                    public String toObj(PhotoProcessObject t) {
                        return t.getUploadedPath();
                    }
                }));

                // One update per record, all through the same open database handle.
                uploadListener.updatePhotoPath(db, pair.getKey(), photoPath);
            }
            db.close();
            uploadListener.onSuccess();
        }
    }


    public interface UploadListener {

        /**
         * Supplies the photos to process; null is treated as none.
         */
        List<PhotoProcessObject> initData();

        void updatePhotoPath(YSQLiteDatabase db, long id, String photoPath);

        void onSuccess();

        void onFailure();
    }

}
