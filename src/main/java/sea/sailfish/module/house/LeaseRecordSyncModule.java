/*
 * Supports uploading LeaseRecord rows and their media. It lists the audio files and photos of
 * records still waiting to sync and swaps in the final audio path once a file has been moved. sync
 * posts the pending records, then rewrites temporary record ids and clears syncState in the same
 * way as the demand sync. Unlike the demand sync, records are posted without conversion, and no
 * other table's references are rewritten.
 */
package sea.sailfish.module.house;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sea.sailfish.app.App;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.LeaseRecord;
import sea.sailfish.model.PhotoProcessObject;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.NetUtil;
import sea.sailfish.utils.StringUtil;

public class LeaseRecordSyncModule {
    /**
     * Maps each pending record id to its audio path. The SQL drops NULL paths, and hasContent also
     * drops empty ones.
     */
    public static HashMap<Long, String> getAudioPathMap(Context context) {
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        List<LeaseRecord> models = db.query(LeaseRecord.class).where("(syncState = 1 OR syncState = 2) AND (audioPath IS NOT NULL)").toObjectList();
        db.close();
        HashMap<Long, String> map = new HashMap<>();
        for (LeaseRecord model : models) {
            if (StringUtil.hasContent(model.getAudioPath())) {
                map.put(model.getId(), model.getAudioPath());
            }
        }
        return map;
    }

    /**
     * Does nothing unless both paths are non-empty. The update applies only while the stored path
     * still equals sourceAudioFile, so a record whose audio was replaced meanwhile keeps its new
     * path.
     */
    public static void updateAudioFile(Context context, long recordId, String sourceAudioFile, String targetAudioFile) {
        if (StringUtil.isNullOrEmpty(sourceAudioFile) || StringUtil.isNullOrEmpty(targetAudioFile)) {
            return;
        }

        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        String sqlTpl = "UPDATE LeaseRecord SET audioPath = '%s' WHERE id = %s AND audioPath = '%s'";
        // Single quotes are doubled to fit inside the SQL literals. For example, a'b.amr is
        // written as 'a''b.amr'.
        db.execSQL(String.format(sqlTpl, targetAudioFile.replace("'", "''"), recordId, sourceAudioFile.replace("'", "''")));
        db.close();
    }

    public static void sync(final Context context, final Handler handler, final ModelExchangeListner modelExchangeListner) {
        // LeaseRecord
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        final List<LeaseRecord> createModels = db.query(LeaseRecord.class).where("syncState = 1").toObjectList();
        final List<LeaseRecord> updateModels = db.query(LeaseRecord.class).where("syncState = 2").toObjectList();
        db.close();

        // With nothing pending the listener gets null immediately and no request is made.
        if (createModels.size() == 0 && updateModels.size() == 0) {
            if (null != modelExchangeListner) {
                modelExchangeListner.onMapResult(null);
            }
        } else {
            final ArrayList<Long> updateModelIds = new ArrayList<>();
            for (LeaseRecord updateModel : updateModels) {
                updateModelIds.add(updateModel.getId());
            }

            Map<String, Object> postModel = MapUtil.make()
                    .add("createRecords", createModels)
                    .add("updateRecords", updateModels)
                    .dict();
            String url = "/api/leaserecord/sync";
            RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
                @Override
                public void onResponse(HashMap<String, Object> ret) throws IOException {
                    // update temp ID to real ID
                    HashMap<String, Object> result = (HashMap<String, Object>)ret.get("result");
                    HashMap<String, Long> idMap = (HashMap<String, Long>)result.get("idMap");
                    YSQLiteDatabase db = new YSQLiteDatabase(context, true);
                    // Only the record's own id changes here. Demand ids referenced by
                    // LeaseRecord.bizId are rewritten by the demand sync.
                    String sqlTpl = "UPDATE LeaseRecord SET id = %s, syncState = 0 WHERE id = %s AND syncState = 1";
                    for (Map.Entry<String, Long> pair : idMap.entrySet()) {
                        String tempId = pair.getKey();
                        String realId = "" + pair.getValue();
                        db.execSQL(String.format(sqlTpl, realId, tempId));
                    }

                    // update updateModel state
                    // A row edited again while the request was out no longer equals what was sent
                    // and keeps syncState 2 for the next sync.
                    for (LeaseRecord updateModel : updateModels) {
                        if (!updateModel.equals(db.query(LeaseRecord.class, updateModel.getId())))
                            updateModelIds.remove((Long) updateModel.getId());
                    }
                    // Rows edited after sending were removed from the list above. Only the
                    // remaining ids, if any, are marked synced.
                    if (updateModelIds.size() > 0) {
                        String ids = StringUtil.join(",", updateModelIds);
                        String updateSqlTpl = "UPDATE LeaseRecord SET syncState = 0 WHERE id IN (%s) AND syncState = 2";
                        db.execSQL(String.format(updateSqlTpl, ids));
                    }
                    db.close();

                    if (null != modelExchangeListner) {
                        modelExchangeListner.onMapResult(idMap);
                    }
                }
            });
        }
    }

    // 获取未同步的的照片
    public static List<PhotoProcessObject> getSyncPhotoList(Context context) {
        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        List<LeaseRecord> models = db.query(LeaseRecord.class).where("(syncState = 1 OR syncState = 2) AND (photoPath IS NOT NULL)").toObjectList();
        db.close();

        // 标记照片是否已上传
        List<PhotoProcessObject> photoList = new ArrayList<>();
        for (LeaseRecord model : models) {
            if (StringUtil.isNullOrEmpty(model.getPhotoPath())) {
                continue;
            }

            // photoPath holds several paths separated by ";". Each path is trimmed and blanks are
            // skipped, so "a.jpg; ;b.jpg" yields two entries.
            String[] photoPaths = StringUtil.split(model.getPhotoPath(), ";");
            for (String photoPath : photoPaths) {
                photoPath = photoPath.trim();
                if (StringUtil.isNullOrEmpty(photoPath)) {
                    continue;
                }

                // A photo counts as uploaded when NetUtil.exists reports the location that
                // App.getImgPath gives for it.
                boolean isUploaed = NetUtil.exists(App.getImgPath(photoPath));
                photoList.add(new PhotoProcessObject(model.getId(), photoPath, isUploaed));
            }
        }

        return photoList;
    }
}
