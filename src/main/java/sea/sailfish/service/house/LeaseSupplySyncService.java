/*
 * Syncs customers, uploads lease supply photos through UploadPhotoModule, syncs lease supplies,
 * and posts a ResourceEvent tagged R_LEASE_SUPPLY. taskNames lists these step method names in
 * order. Each step ends in sendSuccessMessage, directly or from a module callback, except that the
 * photo pipeline can end in sendFailureMessage. uploadPhotoModule is created by
 * initPhotoUploadService and used by the five photo steps listed after it.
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
import sea.sailfish.module.house.LeaseSupplySyncModule;
import sea.sailfish.module.house.ModelExchangeListner;
import sea.sailfish.service.common.BaseSyncService;

public class LeaseSupplySyncService extends BaseSyncService implements IUploadPhotoService {

    private UploadPhotoModule uploadPhotoModule;

    @Override
    protected void init(Intent intent) {
        taskNames = new String[]{

                "syncCustomer",//业主同步在租源之前

                "initPhotoUploadService",
                "preparePhoto",
                "compressPhoto",
                "uploadPhoto",
                "renameAndDeletePhoto",
                "updatePhotoPath",

                "syncLeaseSupply",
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

    private void syncLeaseSupply() {
        LeaseSupplySyncModule.sync(getApplicationContext(), handler, new ModelExchangeListner() {
            @Override
            public void onMapResult(HashMap<String, Long> idMap) {
                sendSuccessMessage();
            }
        });
    }

    /**
     * Listed after syncLeaseSupply, so subscribers are told only once the lease supply sync has
     * run.
     */
    private void sendUpdateEvent() {
        EventBus.getDefault().post(new ResourceEvent("R_LEASE_SUPPLY"));
        sendSuccessMessage();
    }

    private void initPhotoUploadService() {
        // The listener binds the module to the LeaseSupply table. The photo list comes from
        // LeaseSupplySyncModule, and each new path is written to the roomPics column.
        uploadPhotoModule = new UploadPhotoModule(getApplicationContext(), handler,
                new UploadPhotoModule.UploadListener() {
                    @Override
                    public List<PhotoProcessObject> initData() {
                        return LeaseSupplySyncModule.getSyncPhotoList(getApplicationContext());
                    }

                    @Override
                    public void updatePhotoPath(YSQLiteDatabase db, long modelId, String photoPath) {
                        // Only rows whose SyncState is 1 or 2 change. Example: modelId 3 with path
                        // a'b produces SET roomPics = 'a''b' WHERE id = 3 AND (SyncState = 1 OR
                        // SyncState = 2).
                        String sqlTpl = "UPDATE LeaseSupply SET roomPics = '%s'" +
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
        // Construction does no upload work, so this step succeeds at once. Photo steps run without
        // it would call methods on a null field.
        sendSuccessMessage();
    }

    /**
     * The five photo steps only delegate to uploadPhotoModule, whose listener above turns each
     * result into sendSuccessMessage or sendFailureMessage.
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
