/*
 * Shows one customer demand, either a transfer or a lease, read from the local database by the
 * "demandId" and "resourceType" intent extras, with two tabs below it: a follow-up timeline and a
 * house list. initView binds the views and reads resourceType; renderData then reads demandId,
 * takes up any restored tab fragments and calls getBaseMode, which fills the text fields and sets
 * customerID. onResume and onResumeFragments re-show whichever tab isReseFragment remembers, and
 * each tab switch hides both fragments and shows one. The call and SMS buttons read the number
 * back from the shown TextView, ask for permission when needed, and finish in
 * onRequestPermissionsResult. A ResourceEvent on the EventBus reloads the fields.
 */
package sea.sailfish.activity.customer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.base.AddServiceActivity;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.db.DbUtil;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.LeaseDemand;
import sea.sailfish.dbo.house.TransDemand;
import sea.sailfish.fragment.tenantdetails.HouseListFragment;
import sea.sailfish.fragment.tenantdetails.TimelineFragment;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;

public class DemandDetailActivity extends BaseBackAppActivity {

    /**
     * Request codes that tell the call and SMS permission requests apart when
     * onRequestPermissionsResult receives the answer.
     */
    private final int CALL_CUMSE_PHONT = 564;
    private final int SEND_CUMSE_SMS = 565;
    private View service_FG, houuse_FG;
    private TextView customer_phont, service_text, houuse_text;
    private FragmentManager manager;
    private Bundle mybundle;
    private HouseListFragment fh;
    private TimelineFragment ft;
    private String resourceType;
    /**
     * Used both as fragment tags for findFragmentByTag and as the values of isReseFragment, so the
     * remembered tab and the restored fragment match by the same string.
     */
    private final String TASK = "Task", HOUS = "hous";
    /**
     * Starts as TASK, so the first onResume shows the timeline tab.
     */
    private String isReseFragment = TASK;
    public long demandId;
    /**
     * Set only by getBaseModeOfTransDemand or getBaseModeOfLeaseDemand; if neither runs, because
     * demandId is not positive or the type is unknown, it stays 0 and the add and edit screens
     * receive 0.
     */
    private long customerID;

    @Override
    protected int getLayout() {
        return R.layout.activity_demand_details;
    }

    @Override
    protected void initView() {
        customer_phont = findViewById(R.id.customer_phont);
        service_text = findViewById(R.id.service_text);
        houuse_text = findViewById(R.id.houuse_text);
        service_FG = findViewById(R.id.service_FG);
        houuse_FG = findViewById(R.id.houuse_FG);
        findViewById(R.id.call_phone).setOnClickListener(this);
        findViewById(R.id.sendnote).setOnClickListener(this);
        findViewById(R.id.service_aunt).setOnClickListener(this);
        findViewById(R.id.houuse_aunt).setOnClickListener(this);
        findViewById(R.id.addTask).setOnClickListener(this);
        resourceType=getIntent().getStringExtra("resourceType");
    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.custoDeta);
        setRightBtnText(R.string.title_edit);
        manager = getSupportFragmentManager();
        // After a recreation the restored tabs are taken up again instead of adding second copies.
        ft = (TimelineFragment) manager.findFragmentByTag(TASK);
        fh = (HouseListFragment) manager.findFragmentByTag(HOUS);
        // Defaults to -1 when the extra is missing, which getBaseMode then skips because it loads
        // only for demandId > 0.
        demandId=getIntent().getLongExtra("demandId",-1);
        // The initial tab styling matches the TASK default, so setHouseAndService(false) in the
        // first setTask finds the indicator already visible and changes nothing.
        service_text.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
        houuse_text.setTextColor(ContextCompat.getColor(this, R.color.colorGrey7));
        houuse_FG.setVisibility(View.GONE);
        service_FG.setVisibility(View.VISIBLE);
        getBaseMode();
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the tab chosen before the activity was paused; setTask and setHouse both commit
        // a transaction, so this runs on every resume.
        switch (isReseFragment) {
            case TASK:
                setTask();
                break;
            case HOUS:
                setHouse();
                break;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Keeps the tab that onResume re-showed.
        if (HOUS.equals(isReseFragment)) {
            setHouse();
        } else {
            setTask();
        }
    }

    @Override
    protected void bindClick(View v) {
        switch (v.getId()) {
            case R.id.addTask:
                Intent addFoll=new Intent(this, AddServiceActivity.class);
                addFoll.putExtra("customerID", customerID);
                addFoll.putExtra("demandId", demandId);
                addFoll.putExtra("resourceType",resourceType);
                startActivity(addFoll);
                break;
            // The edit screen depends on the resource type; any other value logs an error and
            // closes this activity instead of opening a form.
            case R.id.right_btn_area:
                Class<?> classType = null;
                if ("TransDemand".equals(resourceType)) {
                    classType = TransDemandFormActivity.class;
                } else if ("LeaseDemand".equals(resourceType)) {
                    classType = LeaseDemandFormActivity.class;
                } else {
                    Log.e("BaseViewActivity","资源类型不正确，不能进入修改界面");
                    finish();
                    break;
                }
                Intent intent = new Intent(this, classType);
                intent.putExtra("action", "edit");
                intent.putExtra("customerID", customerID);
                intent.putExtra("demandId", demandId);
                startActivity(intent);
                break;
            case R.id.call_phone://拨打
                // getPhont returns null for the placeholder text as well as for empty text, so a
                // customer without a phone never reaches the permission request.
                if (StringUtil.isNullOrEmpty(getPhont())) {
                    ToastUtil.centered(this, "客户没有设置号码");
                } else {
                    requrtPhont();
                }
                break;
            case R.id.sendnote://发信息
                if (StringUtil.isNullOrEmpty(getPhont())) {
                    ToastUtil.centered(this, "客户没有设置号码");
                } else {
                    requrtSMS();
                }
                break;
            case R.id.service_aunt://查看跟进
                setTask();
                break;
            case R.id.houuse_aunt://查看房源
                setHouse();
                break;
        }
    }

    /**
     * Only the two known resource types load anything; for any other value, or for demandId <= 0,
     * the fields keep their layout defaults and customerID is unchanged.
     */
    private void getBaseMode() {
        if(demandId>0){
            if("TransDemand".equals(resourceType)){
                getBaseModeOfTransDemand();
            }else if("LeaseDemand".equals(resourceType)){
                getBaseModeOfLeaseDemand();
            }
        }
    }

    private void getBaseModeOfTransDemand() {
        TransDemand demand=DbUtil.get(this,TransDemand.class,demandId);
        customerID=demand.getCustomerId();
        // The bid type becomes the row label with a full-width colon; when it is missing, the
        // fallback label "类型" is used, giving "类型：".
        setTextValue(R.id.roome_type,StringUtil.get(demand.getBidType(),"类型")+"：");
        setTextValue(R.id.roome_type_cont,demand.getRoomType());
        setTextValue(R.id.arrav_conten,demand.getArea());
        setTextValue(R.id.budget_conten,demand.getTotalPrice());
        setTextValue(R.id.start_conten,demand.getStatus());
        setTextValue(R.id.fitmen_conten,demand.getDecoration());
        setTextValue(R.id.adress_conten,demand.getDistrict());
        setTextValue(R.id.oriention_conten,demand.getDirection());
        // A demand whose customer row is missing still displays: the level is set to null, and the
        // name and phone fall back to placeholder text.
        Customer   customer=DbUtil.get(this,Customer.class,demand.getCustomerId());
        if(customer==null){
            Log.e("BaseViewActivity","客户ID #"+demand.getCustomerId()+" 不存在");
        }
        setTextValue(R.id.rank_conten,customer==null?null:customer.getLevel());
        setTextValue(R.id.customer_name, StringUtil.get(customer==null?null:customer.getName(), "(未知)"));
        // The placeholder written here is the exact string getPhont later checks, so changing one
        // requires changing the other.
        setTextValue(R.id.customer_phont, StringUtil.get(customer==null?null:customer.getPhoneA(), "(暂无号码)"));
    }

    private void getBaseModeOfLeaseDemand() {
        LeaseDemand demand=DbUtil.get(this,LeaseDemand.class,demandId);
        // The same fields as the transfer version, but a missing customer is not logged; the null
        // checks below only substitute placeholders.
        Customer comer=DbUtil.get(this,Customer.class,demand.getCustomerId());
        customerID=demand.getCustomerId();
        setTextValue(R.id.roome_type,StringUtil.get(demand.getBidType(),"类型")+"：");
        setTextValue(R.id.roome_type_cont,demand.getRoomType());
        setTextValue(R.id.arrav_conten,demand.getArea());
        setTextValue(R.id.budget_conten,demand.getTotalPrice());
        setTextValue(R.id.start_conten,demand.getStatus());
        setTextValue(R.id.fitmen_conten,demand.getDecoration());
        setTextValue(R.id.adress_conten,demand.getDistrict());
        setTextValue(R.id.rank_conten,comer==null?null:comer.getLevel());
        setTextValue(R.id.oriention_conten,demand.getDirection());
        setTextValue(R.id.customer_name, StringUtil.get(comer==null?null:comer.getName(), "(未知)"));
        setTextValue(R.id.customer_phont, StringUtil.get(comer==null?null:comer.getPhoneA(), "(暂无号码)"));
    }

    private void callPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);//启动拨号服务,主动拨号
        // The number comes from the displayed text, so it is whatever getBaseMode last put there.
        Uri data = Uri.parse("tel:" + getPhont());
        intent.setData(data);
        startActivity(intent);
    }

    private void requrtPhont() {
        // With permission already granted the call starts at once; otherwise the call continues
        // only after onRequestPermissionsResult sees a grant for CALL_CUMSE_PHONT.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_CUMSE_PHONT);
        } else {
            callPhone();
        }
    }

    private void requrtSMS() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, SEND_CUMSE_SMS);
        } else {
            sendMSM();
        }
    }

    private void sendMSM() {
        // ACTION_SENDTO with an smsto URI opens a messaging app addressed to the number; nothing
        // is sent from here.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getPhont()));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CALL_CUMSE_PHONT) {
            // Each request asks for a single permission, so only the first result is checked; an
            // empty result array counts as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//执行拨号方法
                callPhone();
            }else{
                ToastUtil.centered(this, "请开启电话权限");
            }
        }else if(requestCode==SEND_CUMSE_SMS){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//执行发短信方法
                sendMSM();
            }else{
                ToastUtil.centered(this, "请开启短信权限");
            }
        }else {
            // Codes other than the two defined here are passed to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Records the tab first, so a later onResume or onResumeFragments re-shows the timeline.
     */
    private void setTask() {
        if (isReseFragment != TASK) {
            isReseFragment = TASK;
        }
        setHouseAndService(false);
        FragmentTransaction transaction = manager.beginTransaction();
        if (ft == null) {
            ft = new TimelineFragment();
            // Adding with the TASK tag lets renderData find this fragment after a recreation
            // instead of creating a second copy; the arguments are set before the transaction is
            // committed.
            transaction.add(R.id.fragment, ft, TASK);
            ft.setArguments(getBundle());
        }
        // Both fragments are hidden and then the chosen one is shown in the same transaction, so
        // only the timeline is visible afterwards.
        hideFragment(transaction);
        transaction.show(ft);
        transaction.commit();
    }

    //切换跟进/房源标签的文字颜色和选中标记
    private void setHouseAndService(boolean type) {
        // true selects the house tab and false selects the timeline; each branch acts only when
        // its own indicator is not yet visible, so repeated calls leave the views unchanged.
        if (type) {
            if (houuse_FG.getVisibility() != View.VISIBLE) {
                houuse_text.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                service_text.setTextColor(ContextCompat.getColor(this, R.color.colorGrey7));
                houuse_FG.setVisibility(View.VISIBLE);
                if (service_FG.getVisibility() != View.GONE) {
                    service_FG.setVisibility(View.GONE);
                }
            }
        } else {
            if (service_FG.getVisibility() != View.VISIBLE) {
                houuse_text.setTextColor(ContextCompat.getColor(this, R.color.colorGrey7));
                service_text.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                service_FG.setVisibility(View.VISIBLE);
                if (houuse_FG.getVisibility() != View.GONE) {
                    houuse_FG.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Mirrors setTask for the house list: it records HOUS, restyles the tabs, creates the tagged
     * fragment once and shows only it.
     */
    private void setHouse() {
        if (isReseFragment != HOUS) {
            isReseFragment = HOUS;
        }
        setHouseAndService(true);
        FragmentTransaction transaction = manager.beginTransaction();
        if (fh == null) {
            fh = new HouseListFragment();
            transaction.add(R.id.fragment, fh, HOUS);
            fh.setArguments(getBundle());
        }
        hideFragment(transaction);
        transaction.show(fh);
        transaction.commit();
    }

    /**
     * Null checks allow this to run before either fragment exists, for example on the very first
     * setTask.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (fh != null) {
            transaction.hide(fh);
        }
        if (ft != null) {
            transaction.hide(ft);
        }
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Subscribe(threadMode=ThreadMode.MAIN)
    public void onResourceEvent(ResourceEvent resourceEvent) {
        getBaseMode();
    }

    /**
     * Removes both fragments and clears the references, so the next setTask or setHouse builds new
     * instances with fresh arguments.
     */
    private void fragmentCler() {
        FragmentTransaction transaction = manager.beginTransaction();
        if (fh != null) {
            transaction.hide(fh);
            transaction.remove(fh);
            fh = null;
        }
        if (ft != null) {
            transaction.hide(ft);
            transaction.remove(ft);
            ft = null;
        }
        transaction.commit();
    }

    private String getPhont() {
        // Falls back to looking up the view if initView has not assigned it yet.
        if (customer_phont == null) {
            customer_phont = findViewById(R.id.customer_phont);
        }
        String phone = customer_phont.getText().toString();
        // Example: a customer without phoneA shows "(暂无号码)", and this turns it into null so
        // callers treat it the same as an empty number.
        if (StringUtil.isNullOrEmpty(phone) || phone.equals("(暂无号码)")) {
            phone = null;
        }
        return phone;
    }

    /**
     * One Bundle is shared by both fragments and is filled only where a value is missing, so the
     * first non-empty resourceType and positive demandId it receives stay in place.
     */
    private Bundle getBundle() {
        if (mybundle == null) {
            mybundle = new Bundle();
        }
        if(StringUtil.isNullOrEmpty(mybundle.getString("resourceType"))){
            mybundle.putString("resourceType",resourceType);
        }
        // A stored value of -1 or 0 is replaced on every call, so a demandId read after the first
        // call can still reach the next fragment that is created.
        if(mybundle.getLong("demandId",-1)<=0){
            mybundle.putLong("demandId",demandId);
        }
        return mybundle;
    }
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
