/*
 * Sends TransSupply rows waiting to be created (syncState 1) or updated (syncState 2) to the
 * server in one post, and on success writes the server's ids and a cleared syncState 0 back into
 * the local database. Rows are read and the connection is closed before the asynchronous request;
 * the success callback opens a new connection for the write-back and then hands the server's idMap
 * to the listener. A separate read-only path lists the room photos of rows still waiting to sync,
 * each with a flag telling whether its image is already found remotely.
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
import sea.sailfish.dbo.house.TransSupply;
import sea.sailfish.model.PhotoProcessObject;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.NetUtil;
import sea.sailfish.utils.StringUtil;

public class TransSupplySyncModule {
    public static void sync(final Context context, Handler handler, final ModelExchangeListner modelExchangeListner){
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        List<TransSupply> createModels = db.query(TransSupply.class).where("syncState = 1").toObjectList();
        List<TransSupply> updateModels = db.query(TransSupply.class).where("syncState = 2").toObjectList();
        // The connection is closed before the network call, so no handle stays open while the
        // request is out; the callback opens its own.
        db.close();

        // With nothing pending, no request is made and the listener gets null instead of an id
        // map, so callers must treat null as "nothing synced".
        if ((createModels.size() == 0) && (updateModels.size() == 0)){
            if (modelExchangeListner != null){
                modelExchangeListner.onMapResult(null);
            }

            return;
        }
        // The update ids are captured before posting so that the callback can drop any row that
        // changed while the request was out.
        final ArrayList<Long> updateModelIds = new ArrayList<>();

        for(TransSupply updateModel : updateModels)
            updateModelIds.add(updateModel.getId());

        // Both lists are always sent, even when one is empty; each entry is a field map built by
        // trans.
        Map<String, Object> postModel = MapUtil.make()
                .add("createSupplies", trans(createModels))
                .add("updateSupplies", trans(updateModels))
                .dict();
        String url = "/api/transsupply/sync";

        RequestService.postObjectAsync(url, postModel, handler,
                new SuccessCallback() {
                    @Override
                    public void onResponse(HashMap<String, Object> data) throws IOException {
                        HashMap<String, Long> idMap = (HashMap<String, Long>)((HashMap<String, Object>)data.get("result")).get("idMap");
                        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
                        // Only rows still in the created state are renamed. For example, an idMap
                        // entry "17" to 1205 becomes "UPDATE TransSupply SET id = 1205, syncState
                        // = 0 WHERE id = 17 AND syncState = 1".
                        String sqlTpl = "UPDATE TransSupply SET id = %s, syncState = 0 WHERE id = %s AND syncState = 1";
                        String recordTpl = "UPDATE TransRecord SET houseId = %s WHERE houseId = %s";
                        for(Map.Entry<String, Long> pair : idMap.entrySet()) {
                            // The idMap keys are JSON strings and its values may arrive as any
                            // Number or as text, so both go through toId rather than trusting the
                            // cast on the line above.
                            String key = String.valueOf(toId(pair.getKey()));
                            String value = String.valueOf(toId(pair.getValue()));
                            db.execSQL(String.format(sqlTpl, value, key));
                            // 本地根据idMap更改transRecord
                            db.execSQL(String.format(recordTpl, value, key));
                        }

                        // A row edited again while the request was out no longer equals what was sent
                        // and keeps syncState 2 for the next sync.
                        for (TransSupply updateModel : updateModels) {
                            // The cast to Long makes ArrayList.remove(Object) run and not
                            // remove(int index), so the id itself is removed rather than a
                            // position.
                            if (!updateModel.equals(db.query(TransSupply.class, updateModel.getId())))
                                updateModelIds.remove((Long) updateModel.getId());
                        }
                        if (updateModelIds.size() > 0)
                        {
                            String ids = StringUtil.join(",", updateModelIds);
                            // The syncState = 2 guard leaves alone any row whose state moved on
                            // after it was read.
                            String updateSqlTpl = "UPDATE TransSupply SET syncState = 0 WHERE id IN (%s) AND syncState = 2";
                            db.execSQL(String.format(updateSqlTpl, ids));
                        }

                        db.close();

                        if (modelExchangeListner != null){
                            modelExchangeListner.onMapResult(idMap);
                        }
                    }
                });
    }

    /**
     * Numbers are narrowed with longValue; any other value is read as text and must parse as a
     * decimal long, or parseLong throws NumberFormatException.
     */
    private static long toId(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.parseLong(String.valueOf(value).trim());
    }

    /**
     * Each supply becomes its JSON field map; customerIds is re-sent as a long array under
     * "customers", and the customerId and customerIds keys are dropped from the payload.
     */
    private static List<Map<String, Object>> trans(List<TransSupply> supplies)
    {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for(TransSupply supply : supplies) {
            HashMap<String, Object> map = JsonUtil.toMap(supply);
            map.put("customers", StringUtil.asLongArr(supply.getCustomerIds()));

            map.remove("customerId");
            map.remove("customerIds");

            list.add(map);
        }

        return list;
    }

    /**
     * Only pending rows (syncState 1 or 2) with a roomPics value are read, so rows that are
     * already synced contribute no photos.
     */
    public static List<PhotoProcessObject> getSyncPhotoList(Context context){
        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        List<TransSupply> models = db.query(TransSupply.class)
                .where("(syncState = 1 OR syncState = 2) AND (roomPics IS NOT NULL)")
                .toObjectList();
        db.close();

        List<PhotoProcessObject> photoList = new ArrayList<>();

        for(TransSupply model : models){
            if (!StringUtil.isNullOrEmpty(model.getRoomPics())) {
                // roomPics holds several names separated by ";"; each trimmed, non-empty name
                // becomes one entry bound to its row id.
                String[] parts = StringUtil.split(model.getRoomPics(), ";");
                for (String part : parts) {
                    part = part.trim();
                    if (StringUtil.isNullOrEmpty(part))
                        continue;

                    if (StringUtil.isNullOrEmpty(part)) {
                        continue;
                    }

                    // The flag is true when NetUtil.exists finds the path that App.getImgPath
                    // builds from the name.
                    boolean isUploaed = NetUtil.exists(App.getImgPath(part));
                    photoList.add(new PhotoProcessObject(model.getId(), part, isUploaed));
                }
            }
        }

        return photoList;
    }
}
