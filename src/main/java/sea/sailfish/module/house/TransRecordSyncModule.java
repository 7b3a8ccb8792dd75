/*
 * Drives TransRecord sync: it finds audio and photo files of unsynced records, swaps a record's
 * audio path, and uploads new and edited records. sync follows the same steps as the TransDemand
 * sync. It reads and closes, posts asynchronously, rewrites temporary ids from the returned map,
 * and marks unchanged edited rows synced. Here the models are posted as they are, and no other
 * table's references are rewritten. getAudioPathMap and getSyncPhotoList only consider records in
 * syncState 1 or 2.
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
import sea.sailfish.dbo.house.TransRecord;
import sea.sailfish.model.PhotoProcessObject;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.NetUtil;
import sea.sailfish.utils.StringUtil;

public class TransRecordSyncModule {
    /**
     * Maps record id to audio path. The hasContent check also drops paths that are empty, which
     * the IS NOT NULL filter lets through.
     */
    public static HashMap<Long,String> getAudioPathMap(Context context) {
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        List<TransRecord> models = db.query(TransRecord.class)
                .where("(syncState = 1 OR syncState = 2) AND (audioPath IS NOT NULL)")
                .toObjectList();
        db.close();
        HashMap<Long,String> map = new HashMap<>();
        for (TransRecord model : models) {
            if (StringUtil.hasContent(model.getAudioPath())) {
                map.put(model.getId(), model.getAudioPath());
            }
        }
        return map ;
    }
    /**
     * Does nothing unless both paths are non-empty.
     */
    public static void updateAudioFile(Context context, long recordId
            , String sourceAudioFile, String targetAudioFile) {
        if (!StringUtil.isNullOrEmpty(sourceAudioFile) && !StringUtil.isNullOrEmpty(targetAudioFile)) {
            YSQLiteDatabase db = new YSQLiteDatabase(context, true);
            String sqlTpl = "UPDATE TransRecord SET audioPath = '%s'" +
                    " WHERE id = %s AND audioPath = '%s'";
            // Single quotes are doubled to keep the values valid SQL literals, so it's.amr becomes
            // 'it''s.amr'. The audioPath = source condition leaves a record unchanged if its path
            // is no longer the source.
            db.execSQL(String.format(sqlTpl, targetAudioFile.replace("'", "''") , recordId,
                    sourceAudioFile.replace("'", "''")));
            db.close();
        }
    }

    /**
     * The listener gets null right away when there are no new or edited records. Otherwise it gets
     * the server's id map after the local writes.
     */
    public static void sync(Context context, Handler handler, ModelExchangeListner modelExchangeListner) {
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        List<TransRecord> createModels = db.query(TransRecord.class)
                .where("syncState = 1").toObjectList();
        List<TransRecord> updateModels = db.query(TransRecord.class)
                .where("syncState = 2").toObjectList();
        // Closed before the async request; the callback opens its own connection.
        db.close();
        if (createModels.size() == 0 && updateModels.size() == 0) {
            if (modelExchangeListner != null) modelExchangeListner.onMapResult(null);
        } else {
            ArrayList<Long> updateModelIds = new ArrayList<>();
            // Edited ids are gathered up front so the callback can remove those that changed in
            // the meantime.
            for (TransRecord updateModel : updateModels) updateModelIds.add(updateModel.getId());
            Map<String, Object> postModel = MapUtil.make()
                    .add("createRecords", createModels)
                    .add("updateRecords", updateModels)
                    .dict();

            String url = "/api/transrecord/sync";
            RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
                @Override public void onResponse(HashMap<String, Object> data) throws IOException {
                    // #1 保存新记录的id映射到本地数据库
                    @SuppressWarnings("unchecked")
                    HashMap<String,Long> idMap = (HashMap) ((HashMap) data.get("result")).get("idMap");
                    YSQLiteDatabase db = new YSQLiteDatabase(context, true);
                    String sqlTpl = "UPDATE TransRecord" +
                            " SET id = %s, syncState = 0" +
                            " WHERE id = %s AND syncState = 1";
                    // Example: key "555" with value 777 turns TransRecord 555 (still syncState 1)
                    // into id 777 with syncState 0. Rows already past state 1 are not touched.
                    for (Map.Entry<String, Long> pair : idMap.entrySet()) {
                        long key = Long.parseLong(pair.getKey().trim());
                        String value = "" + pair.getValue();
                        db.execSQL(String.format(sqlTpl, value, key));
                    }
                    // A row edited again while the request was out no longer equals what was sent
                    // and keeps syncState 2 for the next sync.
                    for (TransRecord updateModel : updateModels) {
                        if (!updateModel.equals(db.query(TransRecord.class, updateModel.getId())))
                            updateModelIds.remove((Long) updateModel.getId());
                    }
                    // #2 将已更新的记录标记为已同步
                    if (updateModelIds.size() > 0) {
                        // Only ids whose row still equals what was sent reach this update. The
                        // syncState = 2 guard skips rows that have since left that state.
                        String ids = StringUtil.join(",", updateModelIds);
                        String updateSqlTpl = "UPDATE TransRecord" +
                                " SET syncState = 0" +
                                " WHERE id IN (%s) AND syncState = 2";
                        db.execSQL(String.format(updateSqlTpl, ids));
                    }
                    db.close();
                    if (modelExchangeListner != null) modelExchangeListner.onMapResult(idMap);
                }
            });
        }
    }

    /**
     * Splits each record's photoPath on ";" and trims each part. Each non-empty part becomes one
     * PhotoProcessObject carrying the record id, the file name and whether the image was found
     * remotely, so a record with "a.jpg; b.jpg" yields two entries.
     */
    public static List<PhotoProcessObject> getSyncPhotoList(Context context) {
        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        List<TransRecord> models = db.query(TransRecord.class)
                .where("(syncState = 1 OR syncState = 2) AND (photoPath IS NOT NULL)")
                .toObjectList();
        db.close();
        List<PhotoProcessObject> photoList = new ArrayList<>();
        for (TransRecord model : models) {
            if (!StringUtil.isNullOrEmpty(model.getPhotoPath())) {
                String[] parts = StringUtil.split(model.getPhotoPath(), ";");
                for (String part : parts) {
                    part = part.trim();
                    if (!StringUtil.isNullOrEmpty(part) && !StringUtil.isNullOrEmpty(part)) {
                        // Checks for each photo whether NetUtil.exists finds the image at
                        // App.getImgPath(part), so there is one check per photo.
                        boolean isUploaed = NetUtil.exists(App.getImgPath(part));
                        photoList.add(new PhotoProcessObject(model.getId(), part, isUploaed));
                    }
                }
            }
        }
        return photoList;
    }
}
