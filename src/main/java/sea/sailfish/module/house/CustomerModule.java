/*
 * Keeps local customer rows and pushes pending changes to the server. findOneOrCreate looks a
 * customer up by any of up to three phone numbers. When none matches it inserts a new row with
 * syncState 1; on a match it fills a blank name, blank gender, and a missing or lower level.
 * update overwrites a row by id. sync reads rows with syncState 1 and 2 and posts them; its
 * response callback swaps local ids for the server's across customer and four dependent tables,
 * then clears syncState on updated rows still unchanged. Each method opens and closes its own
 * YSQLiteDatabase, except the overload that takes one.
 */
package sea.sailfish.module.house;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.IdWorker;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.StringUtil;

public class CustomerModule {    
    
    /**
     * 如果客户存在，返回
     * 如果客户不存在，创建客户，返回
     */
    public static Customer findOneOrCreate(Context context, String name, String phoneA, String phoneB, String phoneC, String level, String gender) {
        
        // 生成主键
        long id = IdWorker.nextId(); 
        // The id and timestamp are taken up front but only used when no existing customer matches.
        Date nowTime = DateUitls.now();
        
        // 号码拼接
        List<String> phoneList = new ArrayList<>();
        // Blank phones are skipped, so only given numbers take part in the lookup. Each number is
        // tested against all three phone columns, so a number stored as phoneC still finds the
        // customer when passed as phoneA.
        if(StringUtil.hasContent(phoneA))
            phoneList.add(phoneA);
        if(StringUtil.hasContent(phoneB))
            phoneList.add(phoneB);
        if(StringUtil.hasContent(phoneC))
            phoneList.add(phoneC);
        String phones = joinSqlLiterals(phoneList);
        
        // 数据库
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        
        // 查询数据库
        Customer result = db.query(Customer.class).where(String.format("phoneA IN (%s) OR phoneB IN (%s) OR phoneC IN (%s)", phones, phones, phones)).toObject();
        
        // 不存在就创建
        if(result == null) {
            // The new row gets syncState 1, which sync later selects as a created customer to
            // post.
            result = new Customer();
            result.setId(id);
            result.setCreatedAt(nowTime);
            result.setUpdatedAt(nowTime);
            result.setSyncState(1);
            result.setName(name);
            result.setPhoneA(phoneA);
            result.setPhoneB(phoneB);
            result.setPhoneC(phoneC);
            result.setLevel(level);
            result.setGender(gender);

            // 保存
            db.save(result);
            
        } else {
            // 存在就补全缺失的 name、level、gender
            boolean isUpdate = false;
            
            if(StringUtil.isNullOrEmpty(result.getName())) {
                isUpdate = true;
                result.setName(name);
            }
            // 更新level 逻辑：如果已有level为空或者新level > 旧level，就更新
            if(StringUtil.isNullOrEmpty(result.getLevel())) {
                isUpdate = true;
                result.setLevel(level);
            } else if(StringUtil.hasContent(level)){
                // Levels compare as strings with compareTo, so a lexicographically larger value
                // wins. With stored "A" and passed "B" the level becomes "B", while a passed "A"
                // over a stored "B" is ignored. A blank passed level never replaces a stored one.
                if(level.compareTo(result.getLevel()) > 0) {
                    isUpdate = true;
                    result.setLevel(level);
                }
            }
            if(StringUtil.isNullOrEmpty(result.getGender())) {
                isUpdate = true;
                result.setGender(gender);
            }
            
            // 保存
            if(isUpdate) {
                // The row is only written when a field was filled or raised, so a plain lookup
                // leaves it untouched. A written row is marked for the next sync.
                result.updateSyncState();
                db.update(result);
            }
        }
        
        // 关闭数据库
        db.close();
      
        // The returned customer is either the newly saved row or the found row with only its gaps
        // filled; a found row's phones are never changed here.
        return result;
    }
    
    /**
     * 如果客户存在，返回
     * 如果客户不存在，创建客户，返回
     * 使用传入的数据库连接，不负责关闭
     */
    public static Customer findOneOrCreate(YSQLiteDatabase db, String name, String phoneA, String phoneB, String phoneC, String level, String gender) {
        
        // 生成主键
        long id = IdWorker.nextId(); 
        // Same lookup and fill rules as the Context overload, but it runs on the caller's
        // connection and leaves it open, so several calls can share one connection.
        Date nowTime = DateUitls.now();
        
        // 号码拼接
        List<String> phoneList = new ArrayList<>();
        if(StringUtil.hasContent(phoneA))
            phoneList.add(phoneA);
        if(StringUtil.hasContent(phoneB))
            phoneList.add(phoneB);
        if(StringUtil.hasContent(phoneC))
            phoneList.add(phoneC);
        String phones = joinSqlLiterals(phoneList);
        
        // 查询数据库
        Customer result = db.query(Customer.class).where(String.format("phoneA IN (%s) OR phoneB IN (%s) OR phoneC IN (%s)", phones, phones, phones)).toObject();
        
        // 不存在就创建
        if(result == null) {
            result = new Customer();
            result.setId(id);
            result.setCreatedAt(nowTime);
            result.setUpdatedAt(nowTime);
            result.setSyncState(1);
            result.setName(name);
            result.setPhoneA(phoneA);
            result.setPhoneB(phoneB);
            result.setPhoneC(phoneC);
            result.setLevel(level);
            result.setGender(gender);

            // 保存
            db.save(result);
            
        } else {
            // 存在就补全缺失的 name、level、gender
            boolean isUpdate = false;
            
            if(StringUtil.isNullOrEmpty(result.getName())) {
                isUpdate = true;
                result.setName(name);
            }
            // 更新level 逻辑：如果已有level为空或者新level > 旧level，就更新
            if(StringUtil.isNullOrEmpty(result.getLevel())) {
                isUpdate = true;
                result.setLevel(level);
            } else if(StringUtil.hasContent(level)){
                if(level.compareTo(result.getLevel()) > 0) {
                    isUpdate = true;
                    result.setLevel(level);
                }
            }
            if(StringUtil.isNullOrEmpty(result.getGender())) {
                isUpdate = true;
                result.setGender(gender);
            }
            
            // 保存
            if(isUpdate) {
                result.updateSyncState();
                db.update(result);
            }
        }
      
        return result;
    }
    
    /**
     * 更新客户
     */
    public static Customer update(Context context, long customerId, String name, String phoneA, String phoneB, String phoneC, String level, String gender) {
        
        // 当前时间
        Date nowTime = DateUitls.now();
        // 创建数据库对象
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        
        // When no row has this id, the connection is closed first and null is returned after
        // logging. Otherwise every field is overwritten with the arguments, so passing null clears
        // that field.
        Customer customer = db.query(Customer.class, customerId);
        if(customer == null) {
            db.close();
            Log.e("LOG_TAG", "客户 #" + customerId + " 丢失");
            return null;
        } else {
            customer.setUpdatedAt(nowTime);
            customer.updateSyncState();
            customer.setName(name);
            customer.setPhoneA(phoneA);
            customer.setPhoneB(phoneB);
            customer.setPhoneC(phoneC);
            customer.setLevel(level);
            customer.setGender(gender);
            db.update(customer);
            db.close();
            
            return customer;
        }
    }
    
    /**
     * 将客户同步到服务器
     * @param modelExchangeListner 同步结果是 Map<String, Long> idMap，表示服务器产生了新的 id
     */
    public static void sync(Context context, Handler handler, ModelExchangeListner modelExchangeListner) {
        
        // 创建数据库连接
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        
        // 要同步的客户列表，syncState -> 1:被创建 2:被更新
        List<Customer> createCustomers = db.query(Customer.class).where("syncState = 1").toObjectList();
        // Both lists are read before the connection closes; the response callback later opens its
        // own connection, since this one is gone by then.
        List<Customer> updateCustomers = db.query(Customer.class).where("syncState = 2").toObjectList();
        
        // 关闭 db
        db.close();
        
        // 为空直接返回
        if(createCustomers.size() == 0 && updateCustomers.size() == 0) {
            // With nothing pending, no request is sent and the listener is still called, with null
            // instead of an id map.
            if(modelExchangeListner != null)
                modelExchangeListner.onMapResult(null);
            return;
        }
        
        // 用来存储本次要更新状态的客户 ID 们
        final ArrayList<Long> updateCustomerIds = new ArrayList<Long>();
        // Ids of the updated customers are collected before sending; the callback prunes this list
        // and clears syncState only for the ids left in it.
        for (Customer customer : updateCustomers) {
            updateCustomerIds.add(customer.getId());
        }

        // 构造发送内容
        Map<String, Object> postModel = MapUtil.make()
        .add("createCustomers", createCustomers)
        .add("updateCustomers", updateCustomers)
        .dict();
        
        // 请求地址
        String url = "/api/customer/sync";
        
        // 发送上传请求
        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            // The response must hold result.idMap, which maps each locally generated id (as a
            // string key) to the id the server assigned. The casts are unchecked, so a missing or
            // differently shaped entry throws here or in the loop below.
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HashMap<String, Object> result) throws IOException {
                
                // 准备好要翻译的 id 字典
                HashMap<String, Long> idMap = (HashMap<String, Long>)((HashMap<String, Object>)result.get("result")).get("idMap");
               
                // 创建数据库连接
                YSQLiteDatabase db = new YSQLiteDatabase(context, true);
                
                // 更新 created 记录
                String createSQL = "UPDATE customer SET id = %s, syncState = 0 WHERE id = %s AND syncState = 1";
                // 依次需要更新 id 的表
                String transDemandSQL = "UPDATE TransDemand SET customerId = %s, customerIds = %s WHERE customerId = %s AND syncState = 1";
                String transSupplySQL = "UPDATE TransSupply SET customerId = %s, customerIds = %s WHERE customerId = %s AND syncState = 1";
                String leaseDemandSQL = "UPDATE LeaseDemand SET customerId = %s, customerIds = %s WHERE customerId = %s AND syncState = 1";
                String leaseSupplySQL = "UPDATE LeaseSupply SET customerId = %s, customerIds = %s WHERE customerId = %s AND syncState = 1";
              
                // 循环，生成提交数据库的 sql，应用改变
                for (Map.Entry<String, Long> entry : idMap.entrySet()) {
                    // For each pair the customer row is renumbered first. Then TransDemand,
                    // TransSupply, LeaseDemand and LeaseSupply rows still in syncState 1 that
                    // point at the old id get the new id in both customerId and customerIds. For
                    // example, the entry "123" -> 987 turns customer 123 into 987 with syncState
                    // 0.
                    String fromId = toSqlId(entry.getKey());
                    String toId = toSqlId(entry.getValue());
                    db.execSQL(String.format(createSQL, toId, fromId));
                    db.execSQL(String.format(transDemandSQL, toId, toId, fromId));
                    db.execSQL(String.format(transSupplySQL, toId, toId, fromId));
                    db.execSQL(String.format(leaseDemandSQL, toId, toId, fromId));
                    db.execSQL(String.format(leaseSupplySQL, toId, toId, fromId));
                }
                
                // 更新 updated 记录
                // A customer edited again while the request was out no longer equals what was
                // sent and keeps syncState 2 for the next sync.
                for (Customer customer : updateCustomers) {
                    // The id is cast to Long so that remove drops the matching value instead of
                    // treating the id as a list index.
                    if (!customer.equals(db.query(Customer.class, customer.getId())))
                        updateCustomerIds.remove((Long) customer.getId());
                }
                if(updateCustomerIds.size() > 0){
                    // Ids are joined with commas into the IN list; the syncState = 2 guard leaves
                    // untouched any row no longer in the updated state.
                    String customerIds = StringUtil.join(",", updateCustomerIds);
                    String updateSQL = "UPDATE customer SET syncState = 0 WHERE id IN (%s) AND syncState = 2";
                    db.execSQL(String.format(updateSQL, customerIds));
                }
                
                // 最后完成后
                db.close();
                
                // 调用接口进行回调
                if(modelExchangeListner != null)
                    modelExchangeListner.onMapResult(idMap);
            }
        });
        
    }
    
    /**
     * 将字符串列表拼接为 SQL 字符串字面量列表
     */
    private static String joinSqlLiterals(List<String> values) {
        // Each value is wrapped in single quotes with inner quotes doubled, so ["130", "O'Neil"]
        // becomes '130','O''Neil'. An empty list yields an empty string.
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0)
                sb.append(",");
            sb.append("'").append(v.replace("'", "''")).append("'");
        }
        return sb.toString();
    }
    
    /**
     * 将 id 转换为数字形式的 SQL 字面量
     */
    private static String toSqlId(Object value) {
        // Numbers are truncated to a long, so 987.0 gives "987". Anything else is parsed from its
        // trimmed text, so " 123 " gives "123", and non-numeric text throws NumberFormatException.
        // Only a plain integer literal reaches the UPDATE statements.
        if (value instanceof Number)
            return String.valueOf(((Number) value).longValue());
        return String.valueOf(Long.parseLong(String.valueOf(value).trim()));
    }
    
    /**
     * 创建空白记录
     */
    public static Customer createEmptyCustomer() {
        // 生成主键
        long id = IdWorker.nextId(); 
        Date nowTime = DateUitls.now();
        
        // The blank customer has a fresh id and syncState 1 but is not saved here; storing it is
        // left to the caller.
        Customer customer = new Customer();
        customer.setId(id);
        customer.setCreatedAt(nowTime);
        customer.setUpdatedAt(nowTime);
        customer.setSyncState(1);
        customer.setName(null);
        customer.setPhoneA(null);
        customer.setPhoneB(null);
        customer.setPhoneC(null);
        customer.setLevel(null);
        customer.setGender(null);
        
        return customer;
    }
}
