/*
 * Syncs trans supply entries as a chain of steps: customers first, then the supply photos through
 * UploadPhotoModule, then the supply records, and last an R_TRANS_SUPPLY event for listeners.
 * Every step finishes with sendSuccessMessage, or with sendFailureMessage when the photo module
 * fails. uploadPhotoModule is the only state shared between steps; it is created in
 * initPhotoUploadService and used by each later photo step.
 */
package sea.sailfish.service.house;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.model.PhotoProcessObject;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.CustomerModule;
import sea.sailfish.module.house.ModelExchangeListner;
import sea.sailfish.module.house.TransSupplySyncModule;
import sea.sailfish.service.common.BaseSyncService;

public class TransSupplySyncService extends BaseSyncService implements IUploadPhotoService {


    /**
     * Null until initPhotoUploadService runs, so the photo steps must come after it in taskNames.
     */
    private UploadPhotoModule uploadPhotoModule;

    public TransSupplySyncService() {
    }

    @Override
    protected void init(Intent intent) {
        // Run order matters: photos are uploaded and their paths written into TransSupply rows
        // before syncTransSupply runs.
        taskNames = new String[]{
                "syncCustomer",
                "initPhotoUploadService",
                "preparePhoto",
                "compressPhoto",
                "uploadPhoto",
                "renameAndDeletePhoto",
                "updatePhotoPath",
                "syncTransSupply",
                "sendUpdateEvent"
        };
    }

    private void syncCustomer() {
        CustomerModule.sync(
                getApplicationContext(),
                handler,
                new ModelExchangeListner() {
                    @Override
                    public void onMapResult(HashMap<String, Long> idMap) {
                        // Ignores the id map and just moves the chain on.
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

    private void sendUpdateEvent() {
        // Posted after the records sync so listeners reload supply data.
        EventBus.getDefault().post(new ResourceEvent("R_TRANS_SUPPLY"));
        sendSuccessMessage();
    }

    private void initPhotoUploadService() {
        uploadPhotoModule = new UploadPhotoModule(getApplicationContext(), handler, new UploadPhotoModule.UploadListener() {
            @Override
            public List<PhotoProcessObject> initData() {
                return TransSupplySyncModule.getSyncPhotoList(getApplicationContext());
            }

            @Override
            public void updatePhotoPath(YSQLiteDatabase db, long id, String photoPath) {
                // Writes the ';'-joined photo list into roomPics, but only for rows with SyncState
                // 1 or 2.
                String sqlTpl = "UPDATE TransSupply SET roomPics = '%s' WHERE id = %d AND (SyncState = 1 OR SyncState = 2)";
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
                // Stops the chain when a photo fails to compress.
                sendFailureMessage();
            }
        });
        // Creating the module finishes the step; the photo list is read later by preparePhoto.
        sendSuccessMessage();
    }

    /**
     * These overrides hand each photo step to the module, which calls back onSuccess or onFailure.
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
