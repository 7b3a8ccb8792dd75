/*
 * Pushes LeaseSupply rows that are pending sync (syncState 1 for new, 2 for edited) to the server
 * in one POST, and marks them synced when it succeeds. sync reads both sets and posts them. Its
 * callback then moves new rows to the server ids in idMap, points LeaseRecord.houseId at those ids
 * too, and clears the edited flag only for rows that are unchanged since they were sent.
 * getSyncPhotoList lists each photo name of the pending rows, with a flag from NetUtil.exists.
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
import sea.sailfish.dbo.house.LeaseSupply;
import sea.sailfish.model.PhotoProcessObject;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.NetUtil;
import sea.sailfish.utils.StringUtil;

public class LeaseSupplySyncModule {
    public static void sync(final Context context, final Handler handler, final ModelExchangeListner modelExchangeListner) {
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);

        // The lists are final so the async callback can read the same snapshot that was posted.
        final List<LeaseSupply> createModels = db.query(LeaseSupply.class).where("syncState = 1").toObjectList();
        final List<LeaseSupply> updateModels = db.query(LeaseSupply.class).where("syncState = 2").toObjectList();
        // The database is closed before the network call, so the callback opens its own
        // connection.
        db.close();

        // When nothing is pending, no request is made and the listener gets null, so listeners
        // must accept a null map.
        if (createModels.size() == 0 &&
                updateModels.size() == 0) {
            if (modelExchangeListner != null) {
                modelExchangeListner.onMapResult(null);
            }
            return;
        }

        // All edited ids are gathered up front, and the callback removes the ids of rows that
        // changed while the request was out.
        final ArrayList<Long> updateModelIds = new ArrayList<>();
        for (LeaseSupply updateModel : updateModels) {
            updateModelIds.add(updateModel.getId());
        }

        Map<String, Object> postModel = MapUtil.make().add("createSupplies", LeaseSupplySyncModule.trans(createModels))
                .add("updateSupplies", LeaseSupplySyncModule.trans(updateModels)).dict();
        String url = "/api/leasesupply/sync";

        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                // The response must hold result.idMap, which maps each local id as a string to its
                // server id. A missing map here would throw a NullPointerException in the loop.
                HashMap<String, Object> content = (HashMap<String, Object>) data.get("result");
                HashMap<String, Long> idMap = (HashMap<String, Long>) content.get("idMap");

                YSQLiteDatabase db = new YSQLiteDatabase(context, true);
                // The syncState = 1 guard limits the id rewrite to rows that are still marked new.
                String sqlTpl = "UPDATE LeaseSupply SET id = %s, syncState = 0 WHERE id = %s AND syncState = 1";
                String recordTpl = "UPDATE LeaseRecord SET houseId = %s WHERE houseId = %s";

                for (Map.Entry<String, Long> pair : idMap.entrySet()) {
                    // Keys go through Long.parseLong, so a non-numeric key throws
                    // NumberFormatException. The value is read through Number because the JSON
                    // layer may give Integer or Long. For example, entry "7" -> 1205 gives "UPDATE
                    // LeaseSupply SET id = 1205, syncState = 0 WHERE id = 7 AND syncState = 1".
                    String key = String.valueOf(Long.parseLong(pair.getKey()));
                    String value = String.valueOf(((Number) (Object) pair.getValue()).longValue());

                    db.execSQL(String.format(sqlTpl, value, key));
                    // LeaseRecord rows keyed by the old id follow the supply to its new id.
                    db.execSQL(String.format(recordTpl, value, key));
                }
                // A row edited again while the request was out no longer equals what was sent
                // and keeps syncState 2 for the next sync.
                for (LeaseSupply updateModel : updateModels) {
                    if (!updateModel.equals(db.query(LeaseSupply.class, updateModel.getId())))
                        updateModelIds.remove((Long) updateModel.getId());
                }
                // This guard skips the statement when every edited row changed meanwhile, which
                // avoids an empty IN ().
                if (updateModelIds.size() > 0) {
                    String ids = StringUtil.join(",", updateModelIds);
                    String updateSqlTpl = "UPDATE LeaseSupply SET syncState = 0 WHERE id IN (%s) AND syncState = 2";
                    db.execSQL(String.format(updateSqlTpl, ids));
                }
                db.close();
                if (modelExchangeListner != null) {
                    modelExchangeListner.onMapResult(idMap);
                }
            }
        });
    }

    /**
     * Turns each supply into a map with JsonUtil. The customerIds string is sent as a "customers"
     * long array, and both customerId and customerIds are dropped from the payload.
     */
    private static List<Map<String, Object>> trans(List<LeaseSupply> supplies) {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for (LeaseSupply supply : supplies) {
            HashMap<String, Object> map = JsonUtil.toMap(supply);
            map.put("customers", StringUtil.asLongArr(supply.getCustomerIds()));
            map.remove("customerId");
            map.remove("customerIds");
            list.add(map);
        }
        return list;
    }

    public static List<PhotoProcessObject> getSyncPhotoList(Context context) {
        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        List<LeaseSupply> models = db.query(LeaseSupply.class).where("(syncState = 1 OR syncState = 2) AND (roomPics IS NOT NULL)").toObjectList();
        db.close();
        List<PhotoProcessObject> photoList = new ArrayList<>();
        for (LeaseSupply model : models) {
            if (StringUtil.isNullOrEmpty(model.getRoomPics())) {
                continue;
            }

            // roomPics is separated by semicolons; for example "a.jpg; b.jpg;" gives a.jpg and
            // b.jpg once parts are trimmed and empties are skipped.
            String[] parts = StringUtil.split(model.getRoomPics(), ";");
            for (String part : parts) {
                part = part.trim();
                if (StringUtil.isNullOrEmpty(part)) {
                    continue;
                }

                if (StringUtil.isNullOrEmpty(part)) {
                    continue;
                }

                boolean isUploaed = NetUtil.exists(App.getImgPath(part));
                photoList.add(new PhotoProcessObject(model.getId(), part, isUploaed));
            }
        }
        return photoList;
    }

}
