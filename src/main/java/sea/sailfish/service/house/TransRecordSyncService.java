/*
 * Syncs trans records with the server as a fixed chain of steps: customers, trans supply and trans
 * demand first, then pending audio files, then the record photos, then the records themselves, and
 * finally an R_TRANS_RECORD event. Each step ends by calling sendSuccessMessage, or
 * sendFailureMessage from the photo module, and asynchronous steps report only from their
 * callbacks. Two pieces of state link the steps. audioPathMap is filled by prepareAudioList and
 * drained by uploadAudio. uploadPhotoModule is built by initPhotoUploadService and then driven by
 * the five photo steps.
 */
package sea.sailfish.service.house;

import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.model.PhotoProcessObject;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.CustomerModule;
import sea.sailfish.module.house.ModelExchangeListner;
import sea.sailfish.module.house.TransDemandSyncModule;
import sea.sailfish.module.house.TransRecordSyncModule;
import sea.sailfish.module.house.TransSupplySyncModule;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.LambdaUtil;

public class TransRecordSyncService extends BaseSyncService implements IUploadPhotoService {

    /**
     * Maps a record id to the file name of its audio awaiting upload; replaced by prepareAudioList
     * and emptied one entry at a time by uploadAudio.
     */
    private HashMap<Long, String> audioPathMap;
    /**
     * Null until the initPhotoUploadService step runs, so every photo step after it in the list
     * relies on that order.
     */
    private UploadPhotoModule uploadPhotoModule;

    public TransRecordSyncService() {
        audioPathMap = new HashMap<>();
    }


    @Override
    protected void init(Intent intent) {
        // Steps in run order: prepareAudioList must precede uploadAudio, and
        // initPhotoUploadService must precede the photo steps, because each later step reads state
        // the earlier one sets; the photo steps go prepare, compress, upload, rename, then write
        // the paths.
        taskNames = new String[]{
                "syncCustomer",
                "syncTransSupply",
                "syncTransDemand",
                "prepareAudioList",
                "uploadAudio",
                "initPhotoUploadService",
                "preparePhoto",
                "compressPhoto",
                "uploadPhoto",
                "renameAndDeletePhoto",
                "updatePhotoPath",
                "syncTransRecord",
                "sendUpdateEvent"
        };
    }

    private void syncCustomer() {
        CustomerModule.sync(
                getApplicationContext(),
                handler,
                new ModelExchangeListner() {
                    // The id map is not used here; a finished sync is enough to move on.
                    @Override
                    public void onMapResult(HashMap<String, Long> idMap) {
                        sendSuccessMessage();
                    }
                }
        );
    }

    private void prepareAudioList() {
        // Replaces the empty map made in the constructor, so what the module returns is the whole
        // set uploadAudio works through.
        audioPathMap=TransRecordSyncModule.getAudioPathMap(getApplicationContext());
        sendSuccessMessage();
    }

    private void uploadAudio() {


        // Ends the step once no audio is left, which is also how the recursion below stops.
        if (audioPathMap.isEmpty()) {
            sendSuccessMessage();
        } else {
            // One entry per call; HashMap keeps no set order, so records are not uploaded in id
            // order.
            Long recordId = LambdaUtil.firstOrDefault(audioPathMap.keySet());
            String sourceAudioPath = audioPathMap.get(recordId);
            RequestService.postAudioAsync(
                    sourceAudioPath,
                    handler,
                    new SuccessCallback() {
                        @Override
                        public void onResponse(HashMap<String, Object> data) throws IOException {
                            // The server's "no" value becomes the file's new name both in the
                            // database row and on disk.
                            String targetAudioPath = (String) data.get("no");
                            TransRecordSyncModule.updateAudioFile(getApplicationContext(), recordId, sourceAudioPath, targetAudioPath);
                            // Removing the entry before the recursive call is what shrinks the
                            // map; otherwise the same file would be posted again.
                            audioPathMap.remove(recordId);
                            FileUtil.renameFile(FileUtil.getAudioDir(), sourceAudioPath, targetAudioPath);
                            // Uploads run one after another, each started from the previous
                            // callback: with records 3 and 5 pending, two posts are made and the
                            // third call finds the map empty and reports success.
                            uploadAudio();
                        }
                    }
            );
        }
    }

    private void syncTransRecord() {
        TransRecordSyncModule.sync(
                getApplicationContext(),
                handler,
                new ModelExchangeListner() {
                    @Override
                    public void onMapResult(HashMap<String, Long> idMap) {
                        sendSuccessMessage();
                    }
                }
        );
    }

    private void syncTransSupply() {
        TransSupplySyncModule.sync(
                getApplicationContext(),
                handler,
                new ModelExchangeListner() {
                    @Override
                    public void onMapResult(HashMap<String, Long> idMap) {
                        sendSuccessMessage();
                    }
                }
        );
    }

    private void syncTransDemand() {
        TransDemandSyncModule.sync(
                getApplicationContext(),
                handler,
                new ModelExchangeListner() {
                    @Override
                    public void onMapResult(HashMap<String, Long> idMap) {
                        sendSuccessMessage();
                    }
                }
        );
    }

    private void sendUpdateEvent() {
        EventBus.getDefault().post(new ResourceEvent("R_TRANS_RECORD"));
        sendSuccessMessage();
    }

    private void initPhotoUploadService() {
        uploadPhotoModule = new UploadPhotoModule(getApplicationContext(), handler, new UploadPhotoModule.UploadListener() {
            @Override
            public List<PhotoProcessObject> initData() {
                return TransRecordSyncModule.getSyncPhotoList(getApplicationContext());
            }

            @Override
            public void updatePhotoPath(YSQLiteDatabase db, long id, String photoPath) {
                // Changes only rows whose SyncState is 1 or 2; a null photoPath is formatted by
                // String.format as the text null inside the quotes.
                String sqlTpl = "UPDATE TransRecord SET photoPath = '%s' WHERE id = %d AND (SyncState = 1 OR SyncState = 2)";
                // Escape quotes so the path stays inside the SQL string literal
                String sql = String.format(sqlTpl, photoPath == null ? null : photoPath.replace("'", "''"), id);
                db.execSQL(sql);
            }

            @Override
            public void onSuccess() {
                sendSuccessMessage();
            }

            @Override
            public void onFailure() {
                // Reached when a photo fails to compress, ending the chain at that step.
                sendFailureMessage();
            }
        });
        // Only builds the module; no photo is touched in this step.
        sendSuccessMessage();
    }

    /**
     * The photo steps below forward to the module, which reports back through the listener's
     * onSuccess and onFailure.
     */
    @Override
    public void preparePhoto() {
        uploadPhotoModule.preparePhotoList();
    }

    @Override
    public void compressPhoto() {
        uploadPhotoModule.compressPhoto();
    }

    @Override
    public void uploadPhoto() {
        uploadPhotoModule.uploadPhoto();
    }

    @Override
    public void renameAndDeletePhoto() {
        uploadPhotoModule.renameAndDeletePhoto();
    }

    @Override
    public void updatePhotoPath() {
        uploadPhotoModule.updatePhotoPath();
    }
}
