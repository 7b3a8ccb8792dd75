/*
 * Reports a customer to a project using the data in the starting Intent, as a fixed list of named
 * steps that share their state through paraMap. The steps run in this order: find or create the
 * local customer, find or create its TransDemand, upload pending customers and demands, post the
 * report, then fetch the project's tasks and feeds and post an event. Each step ends with
 * sendSuccessMessage or sendFailureMessage, and the asynchronous steps do this from their response
 * callbacks. customerId and transDemandId start as local ids and are swapped for server ids by the
 * two sync steps. Customer sync also rewrites pending demands' customer ids before the demand sync
 * runs, so the report carries server ids.
 */
package sea.sailfish.service.nh;

import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.app.App;
import sea.sailfish.db.DbUtil;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.TransDemand;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.dbo.nh.NhTaskFeed;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.CustomerModule;
import sea.sailfish.module.house.ModelExchangeListner;
import sea.sailfish.module.house.TransDemandSyncModule;
import sea.sailfish.service.common.BaseSyncService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.IdWorker;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.StringTOObjectMap;
import sea.sailfish.utils.StringUtil;

public class TaskRecoService extends BaseSyncService {
    @Override
    protected void init(Intent intent){
        paraMap.put("failureMessage" , "报备");

        paraMap.put("customerName" , intent.getStringExtra("customerName"));
        // A missing customerId extra becomes 0. findOrCreateCustomer still looks that id up before
        // it falls back to findOneOrCreate with the name and phones.
        paraMap.put("customerId" , intent.getLongExtra("customerId" , 0L));
        paraMap.put("customerPhone1" , intent.getStringExtra("customerPhone1"));
        paraMap.put("customerPhone2" , intent.getStringExtra("customerPhone2"));
        paraMap.put("customerFavTypes" , intent.getStringArrayExtra("customerFavTypes"));
        paraMap.put("customerRemark" , intent.getStringExtra("customerRemark"));

        // brokerId is stored here, with -1 when the extra is absent, but recoApply takes its
        // broker fields from App's account getters instead.
        paraMap.put("brokerId" , intent.getLongExtra("brokerId" ,-1L));

        // projectId defaults to -1 when absent. recoApply and syncTask send it unchanged, and
        // syncTask also builds its timestamp key from it.
        paraMap.put("projectId" , intent.getLongExtra("projectId", -1L));
        paraMap.put("projectName" , intent.getStringExtra("projectName"));

        // 搜索需要执行的任务。
        taskNames = new String[]{
                "findOrCreateCustomer" ,
                "findOrCreateTransDemand" ,
                "syncCustomer",
                "syncTransDemand",
                "recoApply" ,
                "syncTask",
                "sendFinishEvent"
        };
    }

    /**
     * Resolves paraMap's customerId to a local Customer row and writes that row's id back, so
     * every later step uses an id that exists locally. The step fails only when neither the lookup
     * nor findOneOrCreate yields a customer.
     */
    private void findOrCreateCustomer(){
        //如果有CustomerId ,从本地找出该Customer。
        long customerId = (long) paraMap.get("customerId");
        Customer customer = DbUtil.get(getApplicationContext(), Customer.class, customerId);

        if (customer == null){
            //findOrCreate方法会尝试查找本地是否有该Customer,
            customer = CustomerModule.findOneOrCreate(
                    getApplicationContext(),
                    (String) paraMap.get("customerName"),
                    (String) paraMap.get("customerPhone1"),
                    (String) paraMap.get("customerPhone2"),
                    null,
                    null,
                    null
            );
        }

        if (customer == null){
            sendFailureMessage();
        }else{
            // The stored id can differ from the extra; for example, an extra of 0 is replaced by
            // the id of the customer that findOneOrCreate found or made.
            paraMap.put("customerId" , new Long(customer.getId()));
            sendSuccessMessage();
        }
    }

    /**
     * Uploads every customer that is waiting to sync, not only this one: rows with syncState 1 go
     * up as creates and rows with syncState 2 as updates. The response's idMap turns local ids of
     * created customers into server ids, both in the customer table and in unsynced TransDemand
     * rows, and updated customers are marked as synced.
     */
    private void syncCustomer(){
        YSQLiteDatabase db = new YSQLiteDatabase(this.getApplicationContext() , true);
        List<Customer> createCustomers = db.query(Customer.class).where("syncState = 1").toObjectList();
        List<Customer> updateCustomers = db.query(Customer.class).where("syncState = 2").toObjectList();
        // The connection is closed before the asynchronous post; the callback opens its own.
        db.close();

        // When nothing is pending, no request is made and customerId keeps its local value.
        if(createCustomers.size() == 0 && updateCustomers.size() == 0){
            sendSuccessMessage();
            return;
        }

        // Ids are captured before posting, so the response resets only customers that were part of
        // this upload, and only those not edited again since.
        final ArrayList<Long> updateCustomerIds = new ArrayList<>();
        for(Customer customer : updateCustomers) {
            updateCustomerIds.add(customer.getId());
        }

        Map<String, Object> postModel = MapUtil.make()
                .add("createCustomers" , createCustomers)
                .add("updateCustomers" , updateCustomers)
                .dict();

        String url = "/api/customer/sync";
        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {

                // The response nests the map at result.idMap, keyed by the local id as a string
                // with the server id as the value.
                HashMap<String, Long> idMap = (HashMap<String, Long>) ((HashMap<String, Object>) data.get("result")).get("idMap");
                YSQLiteDatabase db = new YSQLiteDatabase(getApplicationContext(), true);

                // For example, the idMap entry " 17" → 9001 turns customer 17 into 9001 with
                // syncState 0. TransDemand rows with customerId 17 and syncState 1 get customerId
                // 9001 and customerIds "9001". The syncState = 1 conditions leave rows that are
                // already synced untouched.
                String customerSqlTpl = "UPDATE customer SET id = %s, syncState = 0 WHERE id = %s AND syncState = 1";
                String transDemandSqlTpl = "UPDATE TransDemand SET customerId = %s, customerIds = %s WHERE customerId = %s AND syncState = 1";

                for (Map.Entry<String, Long> pair : idMap.entrySet()) {
                    // Keys are trimmed before parsing, the same way mappedId reads them.
                    long key = Long.parseLong(pair.getKey().trim());
                    long value = pair.getValue();
                    db.execSQL(String.format(customerSqlTpl, value, key));
                    db.execSQL(String.format(transDemandSqlTpl, value, value, key));

                }

                // A customer edited again while the request was out no longer equals what was
                // sent and keeps syncState 2 for the next sync.
                for (Customer customer : updateCustomers) {
                    // db.query(Customer.class, id) rereads the current row so it can be compared
                    // with the object that was sent.
                    if (!customer.equals(db.query(Customer.class, customer.getId())))
                        updateCustomerIds.remove((Long) customer.getId());
                }
                // This is skipped when the list is empty, so no empty IN () list is ever built.
                if (updateCustomerIds.size() > 0){
                    String ids = StringUtil.join(",", updateCustomerIds);
                    // The syncState = 2 condition leaves alone any row whose state has changed in
                    // the meantime.
                    String updateSqlTpl = "UPDATE customer SET syncState = 0 WHERE id IN (%s) AND syncState = 2";
                    db.execSQL(String.format(updateSqlTpl, ids));
                }

                db.close();

                // Swaps this task's customer id for its server id, so recoApply reports the
                // server's id. A customer that was not created in this upload keeps its id.
                Long oriId = (Long) paraMap.get("customerId");
                Long newId = mappedId(idMap, oriId);
                if (newId != null){
                    paraMap.put("customerId", newId);
                }

                sendSuccessMessage();
            }
        });
    }

    /**
     * The server id that idMap gives the local id, its keys trimmed as the syncs read them, or null
     * when it has none.
     */
    private static Long mappedId(HashMap<String, Long> idMap, long localId) {
        // A linear scan is used because the keys are strings, which a direct get with a long
        // cannot match. A key that does not parse throws NumberFormatException.
        for (Map.Entry<String, Long> pair : idMap.entrySet()) {
            if (Long.parseLong(pair.getKey().trim()) == localId) {
                return pair.getValue();
            }
        }
        return null;
    }

    /**
     * Reuses the TransDemand already stored for the customer, or else saves a new one with
     * syncState 1 for the demand sync to pick up. Either way, the demand's id goes into paraMap as
     * transDemandId.
     */
    private void findOrCreateTransDemand(){
        //创建客户后，获取createAt, updateAt, customerId，创建Customer编码，创建customerIds
        long id = IdWorker.nextId();
        Date at = DateUitls.now();
        long customerId = (long)paraMap.get("customerId");

        YSQLiteDatabase db = new YSQLiteDatabase(getApplicationContext(), true);
        TransDemand transDemand = db.query(TransDemand.class).where("customerId =" + String.valueOf(customerId)).toObject();
        // A null result means no demand is stored for this customer yet.
        if (transDemand == null) {
            transDemand = new TransDemand();
            transDemand.setId(id);
            transDemand.setCreatedAt(at);
            transDemand.setUpdatedAt(at);

            transDemand.setStar(false);

            // 同步状态1是创建 0 已同步 2修改
            transDemand.setSyncState(1);
            transDemand.setAreaMin(null);
            transDemand.setAreaMax(null);
            transDemand.setTotalPriceMax(null);
            transDemand.setTotalPriceMin(null);
            transDemand.setRoomType(null);

            //城市名
            transDemand.setCityCode(App.getString("cityname"));

            //跟这个需求关联的客户ID编码
            transDemand.setCustomerId(customerId);

            // customerIds holds the single customer id as text, the same form that syncCustomer's
            // SQL writes when it remaps the id.
            transDemand.setCustomerIds(String.valueOf(customerId));
            Log.i("创建TeansDemand" , " 创建了一条创建TeansDemand记录 syncState :" +transDemand.getSyncState());
            db.save(transDemand);
        }

        db.query(TransDemand.class).where("syncState = 1").toObjectList();

        db.close();
        // recoApply sends this id as bizId, after the demand sync may have replaced it with a
        // server id.
        paraMap.put("transDemandId" , new Long(transDemand.getId()));
        sendSuccessMessage();
    }

    /**
     * Runs TransDemandSyncModule.sync and, when its listener receives an id map, moves
     * transDemandId to the server id using the same lookup as for customerId.
     */
    private void syncTransDemand(){
        TransDemandSyncModule.sync(getApplicationContext(), handler, new ModelExchangeListner() {
            @Override
            public void onMapResult(HashMap<String, Long> idMap) {
                // A null map still counts as success, and transDemandId is left as it was.
                if(idMap == null){
                    sendSuccessMessage();
                    return;
                }

                Long oriId = (Long) paraMap.get("transDemandId");
                Long newId = mappedId(idMap, oriId);
                if (newId != null){
                    paraMap.put("transDemandId", newId);
                }

                Log.i("同步TeansDemand" , " 同步了一条创建TeansDemand记录 syncState :");
                sendSuccessMessage();

            }
        });
    }

    /**
     * Posts the report with its project, broker, customer and demand fields, then stores the task
     * the server returns. The broker fields come from App's account getters, not from paraMap.
     */
    private void recoApply(){
        long ts = DateUitls.getTirms();

        Map<String, Object> postModel = StringTOObjectMap.make()
                .add("projectId" , paraMap.get("projectId"))         // 项目id
                .add("projectName" , paraMap.get("projectName"))     //项目名称
                .add("recoAt" , ts)
                .add("brokerId" , App.getAccountId())                //经纪人id
                .add("bizId" , paraMap.get("transDemandId"))
                .add("brokerName" , App.getAccountTitle())           //经纪人名称
                .add("brokerPhone" , App.getAccountPhone())          //经纪人电话
                .add("customerId" , paraMap.get("customerId"))
                .add("customerName" , paraMap.get("customerName"))
                .add("customerPhone" , paraMap.get("customerPhone1"))
                .add("customerPhoneB" , paraMap.get("customerPhone2"))
                .add("favorTypes" , paraMap.get("customerFavTypes"))  //偏好  户型
                .add("firmName" , App.getAccountCompany())  //公司
                .add("remark", paraMap.get("customerRemark"))
                .dict();

        String url = "/api/project/reco_apply";
        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                // The server's task object is reshaped by one pull call per nested object
                // (project, customer, consultant, broker, rule) before fromMap builds the NhTask.
                HashMap<String, Object> taskMap = (HashMap<String, Object>) data.get("task");

                JsonUtil.pull(taskMap, "project", "id", "projectId");
                JsonUtil.pull(taskMap, "customer", "id", "customerId");
                JsonUtil.pull(taskMap, "consultant", "id", "consultantId");
                JsonUtil.pull(taskMap, "broker", "id", "brokerId");
                JsonUtil.pull(taskMap, "rule", "id", "ruleId");

                NhTask demandtask = JsonUtil.fromMap(taskMap , NhTask.class);

                YSQLiteDatabase db = new YSQLiteDatabase(getApplicationContext(), true);
                db.save(demandtask);
                db.close();

                // Success is reported only after the returned task has been saved.
                sendSuccessMessage("报备成功");
            }
        });
    }

    /**
     * Fetches the tasks and task feeds of the report's project and stores them, using a timestamp
     * kept per project in App. For example, project 42 uses the key PROJECT_TASK_42: its stored ts
     * is sent, and when the status is nonzero the response's ts replaces it.
     */
    private void syncTask(){

        Object projectIdObj =  paraMap.get("projectId");
        String tsKey =  "PROJECT_TASK_" + projectIdObj;
        Map<String, Object> postModel = StringTOObjectMap.make()
                .add("projectId", projectIdObj)
                .add("ts", App.getTs(tsKey))
                .dict();

        String url = "/api/project/task";
        RequestService.postObjectAsync(url, postModel, handler, new SuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                // A status of 0 ends the step without touching the database or the stored ts.
                int staus = (int) data.get("status");
                if (staus == 0){
                    sendSuccessMessage();
                    return;
                }

                // This builds the same key as before the request, since projectId in paraMap is
                // not changed in between.
                Object projectIdObj =  paraMap.get("projectId");
                String tsKey =  "PROJECT_TASK_" + projectIdObj;
                App.setTs(tsKey, (Long)data.get("ts"));

                YSQLiteDatabase db = new YSQLiteDatabase(getApplicationContext(), true);
                // 同步项目相关信息
                Object taskListObj = data.get("tasks");
                // Either list may be absent from the response, and each list that is present is
                // handled on its own.
                if(taskListObj != null){
                    List<NhTask> taskList = new ArrayList<>();
                    ArrayList<Object> list = (ArrayList<Object>)taskListObj;
                    for (Object taskObj : list) {
                        HashMap<String, Object> taskMap = (HashMap<String, Object>)taskObj;

                        JsonUtil.pull(taskMap, "project", "id", "projectId");
                        JsonUtil.pull(taskMap, "customer", "id", "customerId");
                        JsonUtil.pull(taskMap, "consultant", "id", "consultantId");
                        JsonUtil.pull(taskMap, "broker", "id", "brokerId");
                        JsonUtil.pull(taskMap, "rule", "id", "ruleId");

                        NhTask demandtask = JsonUtil.fromMap(taskMap , NhTask.class);
                        taskList.add(demandtask);
                    }

                    // The task list goes to deleteAll and then to saveAll, and the feeds below
                    // follow the same order.
                    db.deleteAll(taskList);
                    db.saveAll(taskList);
                }

                Object feedObj = data.get("taskFeeds");
                if(feedObj != null){
                    List<NhTaskFeed> feeds  = JsonUtil.readObjectList(feedObj, NhTaskFeed.class);
                    db.deleteAll(feeds);
                    db.saveAll(feeds);
                }

                db.close();
                sendSuccessMessage();
            }
        });
    }

    /**
     * As the last step, posts ResourceEvent R_NH_TASK_AND_FEED on the default EventBus so its
     * subscribers can react to the saved tasks and feeds, then reports success.
     */
    private void sendFinishEvent(){
        EventBus.getDefault().post(new ResourceEvent("R_NH_TASK_AND_FEED"));
        sendSuccessMessage();
    }
}
