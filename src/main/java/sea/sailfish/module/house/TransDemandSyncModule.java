/*
 * Uploads TransDemand rows that are new (syncState 1) or edited (syncState 2) and then applies the
 * server's reply to the local database. The rows are read and the connection closed before an
 * asynchronous POST. The success callback opens its own connection. It replaces each new row's
 * local id with the id the server returns and repoints TransRecord.bizId to match. Edited rows are
 * marked synced only if they are unchanged since they were sent. The listener gets null when
 * nothing is pending, or else the id map once the writes are done.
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
import sea.sailfish.dbo.house.TransDemand;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.StringUtil;

public class TransDemandSyncModule {
    public static void sync(Context context, Handler handler, ModelExchangeListner modelExchangeListner) {
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        List<TransDemand> createModels = db.query(TransDemand.class)
                .where("syncState = 1").toObjectList();
        List<TransDemand> updateModels = db.query(TransDemand.class)
                .where("syncState = 2").toObjectList();
        // Closed before the request because the callback runs later and opens a fresh connection.
        db.close();
        if (createModels.size() == 0 && updateModels.size() == 0) {
            // Nothing pending means no request is sent, and the listener is told at once with
            // null.
            if (modelExchangeListner != null) modelExchangeListner.onMapResult(null);
        } else {
            // #1 转换同步model集合
            ArrayList<Long> updateModelIds = new ArrayList<>();
            // The edited ids are collected now so the callback can later drop those that changed
            // while the request was out.
            for (TransDemand updateModel : updateModels) updateModelIds.add(updateModel.getId());
            // Both lists go through trans, so the server receives maps with a customers array
            // rather than the raw customer fields.
            Map<String, Object> postModel = MapUtil.make()
                    .add("createDemands", trans(createModels))
                    .add("updateDemands", trans(updateModels))
                    .dict();

            // #2 与服务器同步
            String url = "/api/transdemand/sync";
            RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
                @Override public void onResponse(HashMap<String, Object> data) throws IOException {
                    // #1 保存新记录的id映射到本地数据库
                    @SuppressWarnings("unchecked")
                    HashMap<String,Long> idMap = (HashMap) ((HashMap) data.get("result")).get("idMap");
                    YSQLiteDatabase db = new YSQLiteDatabase(context, true);
                    String sqlTpl = "UPDATE TransDemand" +
                            " SET id = %s, syncState = 0" +
                            " WHERE id = %s AND syncState = 1";
                    String recordTpl = "UPDATE TransRecord" +
                            " SET bizId = %s WHERE bizId = %s";
                    // Each key is a local id as a string and each value is the server id. For
                    // example, "1234" to 9876 turns TransDemand 1234 (still syncState 1) into id
                    // 9876 with syncState 0, and moves TransRecord rows with bizId 1234 to 9876.
                    for (Map.Entry<String, Long> pair : idMap.entrySet()) {
                        // A key that is not numeric after trimming throws NumberFormatException,
                        // which leaves the remaining entries, the edited-row step and the listener
                        // call undone.
                        long key = Long.parseLong(pair.getKey().trim());
                        String value = "" + pair.getValue();
                        db.execSQL(String.format(sqlTpl, value, key));
                        // TransRecord.bizId holds a TransDemand id, as createFromTransSupply sets
                        // it, so the record update must use the same old and new pair.
                        db.execSQL(String.format(recordTpl, value, key));
                    }
                    // #2 将已更新的记录标记为已同步
                    // A row edited again while the request was out no longer equals what was sent
                    // and keeps syncState 2 for the next sync.
                    for (TransDemand updateModel : updateModels) {
                        if (!updateModel.equals(db.query(TransDemand.class, updateModel.getId())))
                            updateModelIds.remove((Long) updateModel.getId());
                    }
                    if (updateModelIds.size() > 0) {
                        String ids = StringUtil.join(",", updateModelIds);
                        String updateSqlTpl = "UPDATE TransDemand" +
                                " SET syncState = 0" +
                                " WHERE id IN (%s) AND syncState = 2";
                        db.execSQL(String.format(updateSqlTpl, ids));
                    }
                    db.close();
                    // The listener is called only after the connection is closed, with the
                    // server's id map.
                    if (modelExchangeListner != null) modelExchangeListner.onMapResult(idMap);
                }
            });
        }
    }

    /**
     * Turns each model into a map with JsonUtil and puts a customers value from
     * StringUtil.asLongArr of customerIds in place of the customerId and customerIds keys.
     */
    private static List<Map<String, Object>> trans(List<TransDemand> models) {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for(TransDemand model : models) {
            HashMap<String,Object> map = JsonUtil.toMap(model);
            map.put("customers", StringUtil.asLongArr(model.getCustomerIds()));
            map.remove("customerId");
            map.remove("customerIds");
            list.add(map);
        }
        return list;
    }
}
