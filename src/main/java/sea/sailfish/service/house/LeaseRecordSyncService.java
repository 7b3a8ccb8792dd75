/*
 * Syncs lease records together with their media. It syncs customers, lease supplies and lease
 * demands, uploads each record's pending audio file, runs the photo pipeline through
 * UploadPhotoModule, then syncs lease records and posts a ResourceEvent tagged R_LEASE_RECORD.
 * taskNames holds these step method names in order. Each step ends in sendSuccessMessage, directly
 * or from a callback, and a photo pipeline failure goes to sendFailureMessage. audioPathMap is
 * shared between prepareAudioList and uploadAudio, and uploadPhotoModule between
 * initPhotoUploadService and the five photo steps, so each setup step is listed before its users.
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
import sea.sailfish.module.house.LeaseDemandSyncModule;
import sea.sailfish.module.house.LeaseRecordSyncModule;
import sea.sailfish.module.house.LeaseSupplySyncModule;
import sea.sailfish.module.house.ModelExchangeListner;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.LambdaUtil;

public class LeaseRecordSyncService extends BaseSyncService implements IUploadPhotoService {

    private UploadPhotoModule uploadPhotoModule;
    /**
     * Maps record id to local audio file name. It starts empty, so uploadAudio succeeds at once
     * when prepareAudioList has not filled it.
     */
    private HashMap<Long, String> audioPathMap = new HashMap<>();

    @Override
    protected void init(Intent intent) {
        taskNames = new String[]{
                "syncCustomer",

                "syncLeaseSupply",
                "syncLeaseDemand",

                "prepareAudioList",
                "uploadAudio",

                "initPhotoUploadService",
                "preparePhoto",
                "compressPhoto",
                "uploadPhoto",
                "renameAndDeletePhoto",
                "updatePhotoPath",

                "syncLeaseRecord",
                "sendUpdateEvent"
        };
    }

    private void syncCustomer() {
        CustomerModule.sync(getApplicationContext(), handler, new ModelExchangeListner() {
            @Override
            public void onMapResult(HashMap<String, Long> idMap) {
                sendSuccessMessage();
            }
        });
    }

    private void prepareAudioList() {
        audioPathMap = LeaseRecordSyncModule.getAudioPathMap(getApplicationContext());
        sendSuccessMessage();
    }

    /**
     * Uploads one file per call and recurses from the success callback until the map is empty, so
     * the step reports success only after the last upload. Example: with {7→"a", 9→"b"}, one entry
     * is uploaded, the server's "no" value replaces its name in the record and on disk, its key is
     * removed, and the next call handles the other entry. The third call sees an empty map and
     * succeeds. A failed upload reaches the handler through RequestService and ends the chain,
     * leaving the remaining entries in the map.
     */
    private void uploadAudio() {
        if (audioPathMap.isEmpty()) {
            sendSuccessMessage();
        } else {
            Long recordId = LambdaUtil.firstOrDefault(audioPathMap.keySet());
            final String sourceAudioPath = audioPathMap.get(recordId);
            RequestService.postAudioAsync(sourceAudioPath, handler, new SuccessCallback() {
                @Override
                public void onResponse(HashMap<String, Object> resultMap) throws IOException {
                    // The server's file name, returned under "no", becomes the new name both in
                    // the record and for the local file in the audio directory.
                    String targetAudioPath = (String) resultMap.get("no");
                    LeaseRecordSyncModule.updateAudioFile(
                            getApplicationContext(), recordId, sourceAudioPath, targetAudioPath);
                    // Removing the key before recursing lets the next call pick a different entry;
                    // without it the same file would be uploaded again and again.
                    audioPathMap.remove(recordId);
                    FileUtil.renameFile(FileUtil.getAudioDir(), sourceAudioPath, targetAudioPath);
                    uploadAudio();//递归调用
                }
            });
        }
    }

    private void syncLeaseRecord() {
        LeaseRecordSyncModule.sync(getApplicationContext(), handler, new ModelExchangeListner() {
            @Override
            public void onMapResult(HashMap<String, Long> idMap) {
                sendSuccessMessage();
            }
        });
    }

    private void syncLeaseSupply() {
        LeaseSupplySyncModule.sync(getApplicationContext(), handler, new ModelExchangeListner() {
            @Override
            public void onMapResult(HashMap<String, Long> idMap) {
                sendSuccessMessage();
            }
        });
    }

    private void syncLeaseDemand() {
        LeaseDemandSyncModule.sync(getApplicationContext(), handler, new ModelExchangeListner() {
            @Override
            public void onMapResult(HashMap<String, Long> idMap) {
                sendSuccessMessage();
            }
        });
    }

    /**
     * Listed last, so subscribers hear of R_LEASE_RECORD only after the lease record sync.
     */
    private void sendUpdateEvent() {
        EventBus.getDefault().post(new ResourceEvent("R_LEASE_RECORD"));
        sendSuccessMessage();
    }

    private void initPhotoUploadService() {
        // The listener ties the shared module to lease records. initData supplies the photo list,
        // updatePhotoPath writes one record's new path, and onSuccess and onFailure become this
        // service's step result.
        uploadPhotoModule = new UploadPhotoModule(getApplicationContext(), handler,
                new UploadPhotoModule.UploadListener() {
                    @Override
                    public List<PhotoProcessObject> initData() {
                        return LeaseRecordSyncModule.getSyncPhotoList(getApplicationContext());
                    }

                    @Override
                    public void updatePhotoPath(YSQLiteDatabase db, long modelId, String photoPath) {
                        // Only rows with SyncState 1 or 2 are rewritten. Example: modelId 12 with
                        // path it's produces SET photoPath = 'it''s' WHERE id = 12 AND (SyncState
                        // = 1 OR SyncState = 2).
                        String sqlTpl = "UPDATE LeaseRecord SET photoPath = '%s'" +
                                " WHERE id = %d AND (SyncState = 1 OR SyncState = 2)";
                        // escape quotes so the path cannot break out of the SQL literal
                        String safePath = photoPath == null ? null : photoPath.replace("'", "''");
                        String sql = String.format(sqlTpl, safePath, modelId);
                        db.execSQL(sql);
                    }

                    @Override
                    public void onSuccess() {
                        sendSuccessMessage();
                    }

                    @Override
                    public void onFailure() {
                        sendFailureMessage();
                    }

                });
        // Creating the module does no upload work, so this step succeeds at once. The photo steps
        // after it would call methods on a null uploadPhotoModule if this step had not run.
        sendSuccessMessage();
    }

    /**
     * The five photo steps only delegate to the module built in initPhotoUploadService, which
     * reports each result through the listener.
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
