/*
 * Shows one trade or lease demand with its customer's details and task records, and offers buttons
 * to add a task, call the customer or text them. renderData reads supplyId and demandId from the
 * intent, and getBaseMode picks a loader by resourceType. Each loader fills the text fields from
 * the database on the calling thread, then starts a worker thread that builds task rows through
 * ServiceDetailModule and posts them to MyHandler. MyHandler copies the rows into list, and
 * initData shows either the task list or a placeholder. Calling and texting first pass a runtime
 * permission check, whose outcome arrives in onRequestPermissionsResult.
 */
package sea.sailfish.activity.customer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.activity.base.AddServiceActivity;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.adapterbean.CustomDetaeTaskAdapter;
import sea.sailfish.adapterbean.TaskDetailVO;
import sea.sailfish.db.DbUtil;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.LeaseDemand;
import sea.sailfish.dbo.house.TransDemand;
import sea.sailfish.module.house.ServiceDetailModule;
import sea.sailfish.utils.ListViewHeight;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;

/**
 * 客户详情
 */
public class CustmeDetailActivity extends BaseBackAppActivity {

    /**客户资源，租赁，买卖*/
    private String resourceType;
    /**
     * Both ids default to -1 when the intent lacks them, and getBaseMode loads data only when
     * supplyId is above zero.
     */
    private long supplyId;
    private long demandId;
    /**客户资源去电话和发短信权限*/
    private final int CALL_CUMSE_PHONT = 0x234;
    /**
     * These are the request codes given to requestPermissions. onRequestPermissionsResult compares
     * against them to decide between dialing and texting, and passes any other code to the
     * superclass.
     */
    private final int SEND_CUMSE_SMS = 0x235;
    private TextView customer_phont;//发短信，拨打电话
    private TextView placehtext;
    private TextView taskText;
    private ImageView placehholder;
    /**客户实体类*/
    private  long customerId;
    private String custormName;
    private String custormPhone;
    /**任务列表*/
    private ListView customListView;
    private CustomDetaeTaskAdapter adapter;
    /**
     * Built by the no-argument Handler constructor while the activity is constructed, so
     * handleMessage runs on the main looper where views may be touched.
     */
    private MyHandler myHandler = new MyHandler();

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {
        // Restores the keys stored by onSaveInstanceState; with no saved state, nothing changes
        // here.
        if (savedInstanceState != null) {
         this.supplyId = savedInstanceState.getLong("supplyId");
         this.demandId = savedInstanceState.getLong("demandId");
         this.resourceType = savedInstanceState.getString("resourceType");
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_custme_detail;
    }

    @Override
    protected void initView() {
        customer_phont= findViewById(R.id.customer_phont);
        customListView = findViewById(R.id.customListView);
        customListView.setFocusable(false);
        this.addClickListener(R.id.call_phone, R.id.sendnote, R.id.addTask);
        this.resourceType= getIntent().getStringExtra("resourceType");
    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(getIntent().getStringExtra("cusemName"));

        supplyId=getIntent().getLongExtra("supplyId",-1);
        demandId=getIntent().getLongExtra("demandId",-1);
        getBaseMode();
    }

    private void getBaseMode() {
        // Sets the placeholder text, the icon and a greyed task label as the starting state.
        // initData resets the label once rows arrive from the worker thread.
        setTextViewText(placehtext,R.id.placehtext,R.string.gain_customeList);
        setImageViewDrawable(placehholder,R.id.placehholder, ContextCompat.getDrawable(this,R.drawable.iocn_tran));
        setTextViewText(taskText,R.id.addTask,R.string.gain_TaskRecord);
        setTextViewColor(taskText,R.id.add_task,ContextCompat.getColor(this,R.color.colorGrey4));
        // Any other resourceType, or a supplyId of zero or below, leaves this starting state in
        // place and starts no task lookup.
        if (supplyId > 0) {
            if ("TransSupply".equals(resourceType)) {
                getBaseModeOfTransDemand();
            } else if ("LeaseSupply".equals(resourceType)) {
                getBaseModeOfLeaseDemand();
            }
        }
    }

    /**
     * Filled and read on the main thread by MyHandler, from the rows that a worker thread hands
     * over in the message.
     */
    List<TaskDetailVO> list;
    private void getBaseModeOfTransDemand() {
        // The demand is looked up by demandId, not supplyId. It must name an existing row, because
        // the next line dereferences it.
        TransDemand demand = DbUtil.get(this, TransDemand.class, demandId);
         customerId=demand.getCustomerId();
        setTextValue(R.id.roome_type, StringUtil.get(demand.getBidType(), "类型") + "：");
        setTextValue(R.id.roome_type_cont, demand.getRoomType());
        setTextValue(R.id.arrav_conten, demand.getArea());
        setTextValue(R.id.budget_conten, demand.getTotalPrice());
        setTextValue(R.id.start_conten, demand.getStatus());
        setTextValue(R.id.fitmen_conten, demand.getDecoration());
        setTextValue(R.id.adress_conten, demand.getDistrict());
        setTextValue(R.id.oriention_conten, demand.getDirection());
        Customer customer = DbUtil.get(this, Customer.class, demand.getCustomerId());
        // A missing customer is only logged. Name, phone and level become null, so the fields
        // below fall back to their default texts.
        if(customer==null){
            Log.e("BaseViewActivity","客户ID #"+demand.getCustomerId()+" 不存在");
        }
         custormName=customer==null?null:customer.getName();
         custormPhone=customer==null?null:customer.getPhone();
        setTextValue(R.id.rank_conten, customer==null?null:customer.getLevel());
        setTextValue(R.id.customer_name, StringUtil.get(custormName, "(未知)"));
        setTextValue(R.id.customer_phont, StringUtil.get(custormPhone, "(暂无号码)"));
        // The task lookup runs off the main thread, and its list reaches myHandler as message.obj.
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = ServiceDetailModule.getTaskVO(CustmeDetailActivity.this, resourceType,demandId,supplyId);
                myHandler.sendMessage(message);
            }
        }.start();
    }

    private void getBaseModeOfLeaseDemand() {
        LeaseDemand demand = DbUtil.get(this, LeaseDemand.class, demandId);
        // Same steps as the trade loader, except that the phone comes from getPhoneA and a missing
        // customer is not logged.
        Customer comer= DbUtil.get(this,Customer.class,demand.getCustomerId());
        customerId=demand.getCustomerId();
        custormName=comer==null?null:comer.getName();
        custormPhone=comer==null?null:comer.getPhoneA();
        setTextValue(R.id.roome_type, StringUtil.get(demand.getBidType(), "类型") + "：");
        setTextValue(R.id.roome_type_cont, demand.getRoomType());
        setTextValue(R.id.arrav_conten, demand.getArea());
        setTextValue(R.id.budget_conten, demand.getTotalPrice());
        setTextValue(R.id.start_conten, demand.getStatus());
        setTextValue(R.id.fitmen_conten, demand.getDecoration());
        setTextValue(R.id.adress_conten, demand.getDistrict());
        setTextValue(R.id.rank_conten, comer==null?null:comer.getLevel());
        setTextValue(R.id.oriention_conten,demand.getDirection());
        setTextValue(R.id.customer_name, StringUtil.get(custormName, "(未知)"));
        setTextValue(R.id.customer_phont, StringUtil.get(custormPhone, "(暂无号码)"));
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = ServiceDetailModule.getTaskVO(CustmeDetailActivity.this, resourceType,demandId,supplyId);
                myHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Creates list on first use and empties it afterwards, so each message replaces the rows shown
     * rather than adding to them.
     */
    private void clearList() {
        if (list == null) {
            list = new ArrayList<TaskDetailVO>();
        }
        if (!list.isEmpty()) {
            list.clear();
        }
    }

    /**
     * The parameter shadows the list field, and MyHandler passes that field in.
     */
    private void initData(List<TaskDetailVO> list) {
        setTextViewColor(taskText,R.id.add_task,ContextCompat.getColor(this,R.color.colorGrey4));
        setTextViewText(taskText,R.id.addTask,R.string.add_Task);
        // With rows, the placeholders are hidden and the list is shown. The adapter is created on
        // the first load and updated on later ones, then ListViewHeight sets the list's height.
        if (list != null && !list.isEmpty()) {
            goneTextView(placehtext,R.id.placehtext);
            goneImageView(placehholder,R.id.placehholder);
            customListView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new CustomDetaeTaskAdapter(this, list);
                customListView.setAdapter(adapter);
            } else {
                adapter.upDateAdapter(list);
            }
            ListViewHeight.setTimelineListViewHeightdren(this, customListView);
        } else {
            // With no rows, the list is hidden and the placeholder text switches to
            // R.string.not_custome.
            customListView.setVisibility(View.GONE);
            setTextViewText(placehtext,R.id.placehtext,R.string.not_custome);
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a List of TaskDetailVO, as the loader threads send it.
            if (msg != null) {
                clearList();
                list.addAll((List<TaskDetailVO>) msg.obj);
                initData(list);
            }
        }
    }

    @Override
    protected void bindClick(View v) {
        switch (v.getId()) {
            case R.id.addTask:
                // Passes the ids, the type, and the name and phone found by the loader to the
                // add-service screen. The customer id goes under the key "customerID".
                Intent addFoll = new Intent(this, AddServiceActivity.class);
                addFoll.putExtra("customerID", customerId);
                addFoll.putExtra("supplyId",supplyId);
                addFoll.putExtra("demandId",demandId);
                addFoll.putExtra("resourceType",resourceType);
                addFoll.putExtra("custormName",custormName);
                addFoll.putExtra("customerPhone",custormPhone);
                startActivity(addFoll);
                break;

            case R.id.call_phone:
                // Both buttons check the number on screen first, so a customer with no phone gets
                // a toast and no permission prompt.
                if(StringUtil.isNullOrEmpty(getPhont())){
                    ToastUtil.centered(this,"客户没有设置号码");
                }else{
                    requrtPhont();
                }
                break;
            case R.id.sendnote:
                if(StringUtil.isNullOrEmpty(getPhont())){
                    ToastUtil.centered(this,"客户没有设置号码");
                }else{
                    requrtSMS();
                }
                break;
        }
    }

    private void callPhone( ) {
        android.content.Intent intent = new android.content.Intent();
        // ACTION_CALL dials at once and needs CALL_PHONE, which requrtPhont checks before this
        // runs.
        intent.setAction(android.content.Intent.ACTION_CALL);
        android.net.Uri data = android.net.Uri.parse("tel:"+getPhont());
        intent.setData(data);
        startActivity(intent);
    }

    private void  requrtPhont(){
        // When the permission is not yet granted, requestPermissions returns at once. callPhone
        // then runs from onRequestPermissionsResult, and only if the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
             ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},CALL_CUMSE_PHONT);
        }else{
            callPhone();
        }
    }
    private void  requrtSMS(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS},SEND_CUMSE_SMS);
        }else{
            sendMSM();
        }
    }

    private void sendMSM() {
        // An ACTION_SENDTO intent with an smsto: URI opens a messaging app addressed to the
        // number; it does not send a message itself.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+getPhont()));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        if(requestCode==CALL_CUMSE_PHONT){
            // Only the first result is checked, matching the single permission asked for. A
            // denial, or an empty result from an interrupted request, shows a toast.
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                callPhone();
            }else{
                ToastUtil.centered(this,"请开启电话权限");
            }
        }else if(requestCode==SEND_CUMSE_SMS){
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                sendMSM();
            }else{
                ToastUtil.centered(this,"请开启短信权限");
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions,grantResults);
        }
    }

    /**
     * Reads the number back from the displayed TextView rather than custormPhone, finding the view
     * again if needed. The placeholder text maps to null, so it must match the default set in both
     * loaders.
     */
    private String getPhont() {
        if(customer_phont==null){
            customer_phont= findViewById(R.id.customer_phont);
        }
        String phone=customer_phont.getText().toString();
        if(StringUtil.isNullOrEmpty(phone)||phone.equals("(暂无号码)")){
            phone=null;
        }
        return phone;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same three keys that renderInstanceState reads back.
        outState.putLong("supplyId",this.supplyId);
        outState.putLong("demandId",this.demandId);
        outState.putString("resourceType",this.resourceType);
        super.onSaveInstanceState(outState);
    }
}
