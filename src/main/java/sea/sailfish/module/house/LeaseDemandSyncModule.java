/*
 * Uploads LeaseDemand rows awaiting creation (syncState 1) or update (syncState 2) and reconciles
 * local data with the server's reply. The pending rows are read and the database is closed before
 * the asynchronous post is sent. The success callback reopens the database, replaces temporary ids
 * with server ids in LeaseDemand and in LeaseRecord.bizId, and clears syncState on updated rows
 * that are still unchanged. The listener always receives the idMap, or null when nothing was
 * pending.
 */
package sea.sailfish.module.house;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.LeaseDemand;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.StringUtil;

public class LeaseDemandSyncModule {
    public static void sync(final Context context, final Handler handler, final ModelExchangeListner modelExchangeListner) {
        // LeaseDemand
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        final List<LeaseDemand> createModels = db.query(LeaseDemand.class).where("syncState = 1").toObjectList();

        final List<LeaseDemand> updateModels = db.query(LeaseDemand.class).where("syncState = 2").toObjectList();
        db.close();

        // With nothing pending no request is made, and the listener is told immediately with a
        // null map.
        if (createModels.size() == 0 && updateModels.size() == 0) {
            if (null != modelExchangeListner) {
                modelExchangeListner.onMapResult(null);
            }
        } else {
            // The ids are captured before the request, so the callback can drop the rows that
            // changed while it was out.
            final ArrayList<Long> updateModelIds = new ArrayList<>();
            for (LeaseDemand updateModel : updateModels) {
                updateModelIds.add(updateModel.getId());
            }

            Map<String, Object> postModel = MapUtil.make()
                    .add("createDemands", trans(createModels))
                    .add("updateDemands", trans(updateModels))
                    .dict();
            String url = "/api/leasedemand/sync";
            RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
                @Override
                public void onResponse(HashMap<String, Object> ret) throws IOException {
                    // update temp ID to real ID
                    HashMap<String, Object> result = (HashMap<String, Object>)ret.get("result");
                    HashMap<String, Long> idMap = (HashMap<String, Long>)result.get("idMap");
                    YSQLiteDatabase db = new YSQLiteDatabase(context, true);
                    // The syncState = 1 guard restricts the id swap to rows that are still
                    // awaiting creation. For example, the entry "123" -> 9001 moves demand 123 to
                    // id 9001 and clears its state, then repoints any LeaseRecord whose bizId was
                    // 123.
                    String sqlTpl = "UPDATE LeaseDemand SET id = %s, syncState = 0 WHERE id = %s AND syncState = 1";
                    String recordTpl = "UPDATE LeaseRecord SET bizId = %s WHERE bizId = %s";
                    for (Map.Entry<String, Long> pair : idMap.entrySet()) {
                        String tempId = pair.getKey();
                        String realId = "" + pair.getValue();
                        db.execSQL(String.format(sqlTpl, realId, tempId));
                        db.execSQL(String.format(recordTpl, realId, tempId));
                    }

                    // update updateModel state
                    // A row edited again while the request was out no longer equals what was sent
                    // and keeps syncState 2 for the next sync.
                    for (LeaseDemand updateModel : updateModels) {
                        if (!updateModel.equals(db.query(LeaseDemand.class, updateModel.getId())))
                            updateModelIds.remove((Long) updateModel.getId());
                    }
                    // The state reset runs only when at least one sent row is still unchanged. The
                    // syncState = 2 guard leaves rows in any other state alone.
                    if (updateModelIds.size() > 0) {
                        String ids = StringUtil.join(",", updateModelIds);
                        String updateSqlTpl = "UPDATE LeaseDemand SET syncState = 0 WHERE id IN (%s) AND syncState = 2";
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

    /**
     * Serialises each demand to a map for the request body. Its customerId and customerIds fields
     * are replaced by a single "customers" array built by StringUtil.asLongArr from the
     * customerIds text.
     */
    private static List<Map<String, Object>> trans(List<LeaseDemand> demands) {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for (LeaseDemand demand : demands) {
            HashMap<String, Object> map = JsonUtil.toMap(demand);
            map.put("customers", StringUtil.asLongArr(demand.getCustomerIds()));
            map.remove("customerId");
            map.remove("customerIds");
            list.add(map);
        }
        return list;
    }
}
