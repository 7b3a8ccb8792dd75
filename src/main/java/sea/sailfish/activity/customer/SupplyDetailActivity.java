/*
 * Shows one supply record of either resource type, loaded from the local database using the
 * supplyId and resourceType intent extras. It fills the detail labels, with placeholder text where
 * values are missing, and lists the room photos in a horizontal strip that opens a photo viewer
 * when tapped. Below that, two tabs share one container: a timeline fragment and a customer
 * fragment. isReseFragment records the selected tab, is saved with the instance state and is
 * reapplied on every resume. The customer phone label's text doubles as the number for calling and
 * texting, each behind a runtime permission request. A ResourceEvent reloads the record and
 * returns to the timeline tab.
 */
package sea.sailfish.activity.customer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.base.AddServiceActivity;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.adapter.common.RoomPiscRecycleAdapter;
import sea.sailfish.db.DbUtil;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.LeaseSupply;
import sea.sailfish.dbo.house.TransSupply;
import sea.sailfish.fragment.tenantdetails.CustomerFragment;
import sea.sailfish.fragment.tenantdetails.TimelineFragment;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.myview.ShowPhotoActivity;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;

/**
 * 家源详情界面
 */
public class SupplyDetailActivity extends BaseBackAppActivity{


    /**
     * Request code for the CALL_PHONE permission; onRequestPermissionsResult matches it to place
     * the call once the permission is granted.
     */
    private final int CALL_CUMSE_PHONT=564;
    /**
     * Request code for the SEND_SMS permission; onRequestPermissionsResult matches it to open the
     * messaging screen once granted.
     */
    private final int SEND_CUMSE_SMS=565;
    /**
     * Filled only by the two load methods and cleared before each refill. In the purchase path,
     * names whose file is missing are left out, so its positions can differ from roomPicsArr.
     */
    private List<File> roomPicsFileList;//系统按顺序存储报过来的图片（房源图片）
    /**
     * Every name from the record's semicolon-separated photo string, kept unfiltered so the whole
     * array can be handed to the photo viewer.
     */
    private String[] roomPicsArr;

    /**
     * Id of the record shown. The intent default is -1, and getBaseMode loads nothing for values
     * of zero or below.
     */
    public long supplyId;
    //关联的客户
    private long customerID;
    private RecyclerView roomPics_recyc;
    private RoomPiscRecycleAdapter adapter;
    /**
     * customer_phont is more than a label: getPhont reads its displayed text back as the number to
     * call or text.
     */
    private TextView service_text,houuse_text,customer_phont;
    /**
     * Tab indicators. setHouseAndService treats whichever one is VISIBLE as the active tab.
     */
    private View houuse_FG,service_FG;


    /**
     * Assigned in renderData. setTask and setHouse begin transactions on it, so they depend on it
     * being set first.
     */
    private FragmentManager manager;
    private CustomerFragment customerFragment;
    private TimelineFragment timelineFragment;
    /**
     * Argument bundle built lazily by getBundle and given to both fragments.
     */
    private Bundle mybundle;


    /**
     * These two strings serve as fragment tags for findFragmentByTag and also as the values stored
     * in isReseFragment.
     */
    private final String TASK="Task";
    private final String HOUS="hous";
    /**
     * Starts on the timeline tab. The value is saved in onSaveInstanceState and read back in
     * renderInstanceState.
     */
    private String isReseFragment=TASK;//当前选中的fragment

    private LinearLayoutManager layoutManager;
    /**
     * Expected to be "TransSupply" or "LeaseSupply". It selects the load method and the edit form,
     * and is passed on to the add-service screen and the fragments.
     */
    private String resourceType;//资源类型（求购还是求租Supply）



    @Override
    protected int getLayout() {
        return R.layout.activity_supply_details;
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {
        // Without saved state the fields keep their defaults, so the first display opens on the
        // timeline tab.
        if (savedInstanceState!=null){
            supplyId=savedInstanceState.getLong("supplyId");
            resourceType=savedInstanceState.getString("resourceType");
            isReseFragment=savedInstanceState.getString("isReseFragment");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The values are written before the superclass saves its own state, and they are restored
        // under the same three keys.
        outState.putLong("supplyId",supplyId);
        outState.putString("resourceType",resourceType);
        outState.putString("isReseFragment",isReseFragment);
        super.onSaveInstanceState(outState);
    }


    /**
     * Keeps the tab that isReseFragment holds when fragments resume, as onResume does.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // equals compares by value, so the string restored from the Bundle still matches. Any
        // other value falls through to the timeline tab.
        if (HOUS.equals(isReseFragment)) {
            setHouse();
        } else {
            setTask();
        }
    }

    @Override
    protected void initView() {
        service_text=findViewById(R.id.service_text);
        houuse_text=findViewById(R.id.houuse_text);
        customer_phont=findViewById(R.id.customer_phont);
        service_FG=findViewById(R.id.service_FG);
        houuse_FG=findViewById(R.id.houuse_FG);
        roomPics_recyc=findViewById(R.id.roomPics_recyc);
        // Created here so that the load methods can call clear() on it without a null check.
        roomPicsFileList=new ArrayList<>();

        findViewById(R.id.call_phone).setOnClickListener(this);
        findViewById(R.id.sendnote).setOnClickListener(this);
        findViewById(R.id.service_aunt).setOnClickListener(this);
        findViewById(R.id.houuse_aunt).setOnClickListener(this);
        findViewById(R.id.addTask).setOnClickListener(this);
        // The photo strip scrolls horizontally.
        layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        roomPics_recyc.setLayoutManager(layoutManager);
        // The resource type comes only from the intent extra here; the instance state may restore
        // it as well.
        resourceType = getIntent().getStringExtra("resourceType");


    }




    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.houseDeta);
        setRightBtnText(R.string.title_edit);
        manager = getSupportFragmentManager();
        // After a recreation the restored tabs are taken up again instead of adding second copies.
        timelineFragment = (TimelineFragment) manager.findFragmentByTag(TASK);
        customerFragment = (CustomerFragment) manager.findFragmentByTag(HOUS);
        // If the extra is missing, supplyId becomes -1 and getBaseMode leaves every label
        // untouched.
        supplyId = getIntent().getLongExtra("supplyId",-1L);
        houuse_text.setText("客户");
        // Initial styling marks the timeline tab active. Because service_FG is already VISIBLE, a
        // following setHouseAndService(false) changes no views.
        service_text.setTextColor(ContextCompat.getColor(SupplyDetailActivity.this,
                R.color.colorGreen5));
        houuse_text.setTextColor(ContextCompat.getColor(SupplyDetailActivity.this,
                R.color.colorGrey7));
        houuse_FG.setVisibility(View.GONE);
        service_FG.setVisibility(View.VISIBLE);
        // Loading runs after supplyId is read, since getBaseMode returns early on values of zero
        // or below.
        getBaseMode();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }




    @Override
    protected void onResume() {
        super.onResume();

        //恢复当前选中的fragment
        switch (isReseFragment){
            case TASK:
                setTask();
                break;
            case HOUS:
                setHouse();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    protected void bindClick(View v) {
        switch (v.getId()){
            case R.id. addTask:
                Intent addFoll=new Intent(SupplyDetailActivity.this, AddServiceActivity.class);
                // customerID holds whatever the last load set; it stays at its default of 0 if no
                // record was loaded.
                addFoll.putExtra("customerID",customerID);

                addFoll.putExtra("supplyId",supplyId);
                addFoll.putExtra("resourceType",resourceType);
                startActivity(addFoll);
                break;

            case R.id.right_btn_area:
                Class<?> classType;
                // The edit form must match the record type. An unknown type logs the problem and
                // closes this screen.
                if ("TransSupply".equals(resourceType)) {
                    classType = TransSupplyFormActivity.class;
                } else if ("LeaseSupply".equals(resourceType)) {
                    classType = LeaseSupplyFormActivity.class;
                }else {
                    Log.e("BaseViewActivity", "资源类型不正确，不能进入修改界面");
                    this.finish();
                    return;
                }
                Intent intent = new Intent(SupplyDetailActivity.this, classType);
                intent.putExtra("action", "edit");
                intent.putExtra("customerID",customerID);

                intent.putExtra("supplyId", supplyId);
                startActivity(intent);
                break;
            case R.id.call_phone:
                // getPhont returns null both for an empty label and for the "(暂无号码)" placeholder,
                // so either case shows a toast and stops here.
                if(StringUtil.isNullOrEmpty(getPhont())){
                    ToastUtil.centered(this, "客户没有设置号码");
                    return;
                }
                requrtPhont();

                break;
            case R.id.sendnote:
                if(StringUtil.isNullOrEmpty(getPhont())){
                    ToastUtil.centered(this, "客户没有设置号码");
                    return;
                }
                requrtSMS();
                break;
            case R.id.service_aunt:
                setTask();
                break;
            case R.id.houuse_aunt:
                setHouse();
                break;
        }
    }

    /**
     * Does nothing when the id is not positive or the type is neither of the two known names.
     */
    private void getBaseMode() {
        if(supplyId <= 0)
            return;

        if ("TransSupply".equals(resourceType)) {
            getBaseModeOfTransSupply();
        } else if ("LeaseSupply".equals(resourceType)) {
            getBaseModeOfLeaseSupply();
        }
    }

    private void getBaseModeOfTransSupply() {
        // This method opens its own database handle and closes it straight after the single query;
        // the record object is used after the close.
        YSQLiteDatabase db = new YSQLiteDatabase(this, false);
        TransSupply transSupply = db.query(TransSupply.class, supplyId);
        db.close();
        // A missing record is logged, and the screen keeps the layout's default texts.
        if (transSupply == null) {
            Log.e("BaseViewActivity", "求购记录 #" + supplyId + " 不存在");
            return;
        }

        String photoFileDir = FileUtil.getPhotoDir();

        customerID=transSupply.getCustomerId();
        setTextValue(R.id.roomType,
                StringUtil.get(transSupply.getBidType(), "类型"));
        setTextValue(R.id.houseType,
                StringUtil.get(transSupply.getRoomType(), "(未填写)"));
        // The price gets the 万 unit; the three-argument StringUtil.get takes the formatted value,
        // the unit and the placeholder for a missing value.
        setTextValue(R.id.TotalPrice,
                StringUtil.get(StringUtil.currencyOf(transSupply.getSalesPrice()),
                        "万", "(未填写)"));
        setTextValue(R.id.arrav_conten,
                StringUtil.get(StringUtil.areaOf(transSupply.getArea()), "㎡", "(未填写)"));
        setTextValue(R.id.start_conten,
                transSupply.getStatus());
        setTextValue(R.id.fitmen_conten,
                transSupply.getDecoration());
        setTextValue(R.id.floor_conten,
                transSupply.getBldFloors());
        setTextValue(R.id.keyRing_conten,
                transSupply.isHasKey() ? "有" : "无");
        toggleViewByContent(transSupply.isOneAgent(), R.id.source);


        setTextValue(R.id.houae_name,
                StringUtil.get(StringUtil.concat(
                        transSupply.getCommunity(),
                        transSupply.getRoomNo()), "(未知)"));
        setTextValue(R.id.oriention_conten,
                transSupply.getDirection());
        setTextValue(R.id.propect_conten,
                transSupply.getCard());
        setTextValue(R.id.adress_conten,
                transSupply.getDistrict());

        // A missing customer gives null name and phone, which become placeholders. getPhont later
        // recognises the phone placeholder as no number.
        Customer customer = DbUtil.get(this, Customer.class,
                transSupply.getCustomerId());

        String customerName = customer == null ? null : customer.getName();
        String customerPhone = customer == null ? null : customer.getPhone();

        customerID= transSupply.getCustomerId();
        setTextValue(R.id.customer_name,
                StringUtil.get(customerName, "(未知)"));
        setTextValue(R.id.customer_phont,
                StringUtil.get(customerPhone, "(暂无号码)"));
        String roomPicsStr = transSupply.getRoomPics();
        // The list is cleared before a reload so that photos do not pile up when ResourceEvent
        // calls this again.
        roomPicsFileList.clear();
        if (!StringUtil.isNullOrEmpty(roomPicsStr)) {
             roomPicsArr = StringUtil.split(roomPicsStr, ";");
            for (String str : roomPicsArr) {
                // This is a break, not a continue, so the first empty name ends the loop and later
                // names are skipped. For example, if the split gives ["a.jpg", "", "b.jpg"], only
                // a.jpg is checked.
                if (StringUtil.isNullOrEmpty(str))
                    break;

                File photoFile = new File(photoFileDir + str);
                // Files that are not on disk are logged and left out. If none exist, the list is
                // empty and initData hides the strip.
                if (photoFile.exists()) {
                    roomPicsFileList.add(photoFile);
                } else {
                    Log.i("BaseViewActivity", "图片：" + str + "不存在");
                }
            }
            initData(roomPicsFileList);
        }else {
            roomPics_recyc.setVisibility(View.GONE);
        }
    }

    /**
     * Same flow as the purchase path, but it loads through DbUtil, uses a 元/月 price unit and shows
     * a placeholder for empty floors.
     */
    private void getBaseModeOfLeaseSupply() {
        LeaseSupply leaseSupply = DbUtil.get(this,
                LeaseSupply.class, supplyId);
        if (leaseSupply == null) {
            Log.e("BaseViewActivity", "出租记录 #" + supplyId + " 不存在");
            return;
        }
        Customer comer = DbUtil.get(this, Customer.class,
                leaseSupply.getCustomerId());
        customerID=leaseSupply.getCustomerId();
        String photoFileDir = FileUtil.getPhotoDir();

        setTextValue(R.id.roomType,
                StringUtil.get(leaseSupply.getBidType(), "类型"));
        setTextValue(R.id.houseType,
                StringUtil.get(leaseSupply.getRoomType(), "(未填写)"));
        setTextValue(R.id.TotalPrice,
                StringUtil.get(StringUtil.currencyOf(leaseSupply.getSalesPrice()),
                        "元/月", "(未填写)"));
        setTextValue(R.id.arrav_conten,
                StringUtil.get(StringUtil.areaOf(leaseSupply.getArea()), "㎡", "(未填写)"));
        setTextValue(R.id.start_conten,
                leaseSupply.getStatus());

        setTextValue(R.id.fitmen_conten,
                leaseSupply.getDecoration());
        setTextValue(R.id.floor_conten,
                StringUtil.get(leaseSupply.getBldFloors(), "(未填写)"));
        setTextValue(R.id.keyRing_conten,
                leaseSupply.isHasKey() ? "有" : "无");
        toggleViewByContent(leaseSupply.isOneAgent(), R.id.source);

        setTextValue(R.id.houae_name,
                StringUtil.get(StringUtil.concat(
                        leaseSupply.getCommunity(),
                        leaseSupply.getRoomNo()), "(未知)"));

        setTextValue(R.id.oriention_conten,
                leaseSupply.getDirection());
        setTextValue(R.id.propect_conten,
                leaseSupply.getCard());
        setTextValue(R.id.adress_conten,
                leaseSupply.getDistrict());


        String customerName = comer == null ? null : comer.getName();
        String customerPhone = comer == null ? null : comer.getPhone();
        setTextValue(R.id.customer_phont,
                StringUtil.get(customerPhone, "(暂无号码)"));


        setTextValue(R.id.customer_name,
                StringUtil.get(customerName, "(未知)"));


        String roomPicsStr = leaseSupply.getRoomPics();
        roomPicsFileList.clear();
        if (!StringUtil.isNullOrEmpty(roomPicsStr)) {
             roomPicsArr = StringUtil.split(roomPicsStr, ";");
            for (String str : roomPicsArr) {
                if (StringUtil.isNullOrEmpty(str))
                    break;
                // This path does not check whether the file exists, so every name up to the first
                // empty one becomes an entry.
                roomPicsFileList.add(new File(photoFileDir + str));
            }
            initData(roomPicsFileList);
        }else {
            roomPics_recyc.setVisibility(View.GONE);
        }
    }

    private void initData(List<File> list) {
        // An empty list hides the strip whether or not an adapter already exists.
        if(list.isEmpty())
            roomPics_recyc.setVisibility(View.GONE);
        else {
            roomPics_recyc.setVisibility(View.VISIBLE);
        // The adapter and its click listener are created once. Later reloads only hand the new
        // list to updataUI.
        if (adapter==null){
            adapter=new RoomPiscRecycleAdapter(this,list);
            roomPics_recyc.setAdapter(adapter);
            itemOnClick();
        }else
            adapter.updataUI(list);


        }
    }

    private void itemOnClick(){
        adapter.setItemClickListener(new RoomPiscRecycleAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent=new Intent(SupplyDetailActivity.this,ShowPhotoActivity.class);
                // Passes the raw name array, not the filtered file list, so the tapped position is
                // turned into that photo's index in the array.
                intent.putExtra("photofile",roomPicsArr);
                // Example: roomPicsArr is ["a","b","c"] and b is missing, so the list holds a and
                // c; tapping position 1 sends indexOf("c") = 2. The match holds only when the
                // stored names are plain file names, because getName drops the directory.
                intent.putExtra("currentPosition",Arrays.asList(roomPicsArr).indexOf(roomPicsFileList.get(position).getName()));
                startActivity(intent);
            }
        });
    }

    private void setTask(){
        // Restyles the tab header first, then records the tab so that resumes and saved state
        // reapply it.
        setHouseAndService(false);
        if (isReseFragment != TASK){
            isReseFragment=TASK;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // The fragment is created and added under its tag only on first use. Its arguments are set
        // before the transaction commits.
        if(timelineFragment== null){
            timelineFragment=new TimelineFragment();
            transaction.add(R.id.fragment, timelineFragment, TASK);
            timelineFragment.setArguments(getBundle());
        }
        // Both fragments are hidden and then the target is shown, so exactly one is visible after
        // the commit.
        hideFragment(transaction);
        transaction.show(timelineFragment);
        transaction.commit();

    }

    private void setHouse(){
        // Mirrors setTask for the customer tab, using the HOUS tag and the customerFragment field.
        setHouseAndService(true);
        if (isReseFragment != HOUS){
            isReseFragment=HOUS;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        if (customerFragment == null) {
            customerFragment = new CustomerFragment();
            transaction.add(R.id.fragment, customerFragment, HOUS);
            customerFragment.setArguments(getBundle());
        }
        hideFragment(transaction);
        transaction.show(customerFragment);
        transaction.commit();
    }

    /**
     * true selects the customer tab and false the timeline tab. Nothing is restyled when the
     * target indicator is already VISIBLE, so repeated calls are cheap.
     */
    private void setHouseAndService(boolean type){
        if (type){
            if (houuse_FG.getVisibility()!=View.VISIBLE){
                houuse_text.setTextColor(ContextCompat.getColor(SupplyDetailActivity.this,
                        R.color.colorGreen5));
                service_text.setTextColor(ContextCompat.getColor(SupplyDetailActivity.this,
                        R.color.colorGrey7));
                houuse_FG.setVisibility(View.VISIBLE);
                if (service_FG.getVisibility()!=View.GONE)
                    service_FG.setVisibility(View.GONE);
            }
        }else if (service_FG.getVisibility()!=View.VISIBLE){
            houuse_text.setTextColor(ContextCompat.getColor(SupplyDetailActivity.this,
                    R.color.colorGrey7));
            service_text.setTextColor(ContextCompat.getColor(SupplyDetailActivity.this,
                    R.color.colorGreen5));
            service_FG.setVisibility(View.VISIBLE);
            if (houuse_FG.getVisibility()!=View.GONE)
                houuse_FG.setVisibility(View.GONE);
        }
    }

    //隐藏所有的fragment
    private void hideFragment(FragmentTransaction transaction){
        // Fragments not yet created are null and are skipped.
        if (customerFragment != null){
            transaction.hide(customerFragment);
        }
        if (timelineFragment != null){
            transaction.hide(timelineFragment);
        }
    }

    /**
     * ACTION_CALL dials straight away and needs CALL_PHONE. It is only reached after requrtPhont
     * confirms the permission or the permission result grants it.
     */
    private void callPhone(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + getPhont());
        intent.setData(data);
        startActivity(intent);
    }

    private void requrtPhont(){
        // When the permission is missing, the call waits for onRequestPermissionsResult with
        // CALL_CUMSE_PHONT.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},CALL_CUMSE_PHONT);
        }else {
            callPhone();
        }
    }

    private void  requrtSMS(){
        // When the permission is missing, the SMS screen waits for onRequestPermissionsResult with
        // SEND_CUMSE_SMS.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                !=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.SEND_SMS},SEND_CUMSE_SMS);
       }else {
          sendMSM();
        }
    }

    private void  sendMSM(){
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number; this
        // code does not send the message itself.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+getPhont()));
        startActivity(intent);

    }


    /*权限*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before index 0. Request codes from elsewhere go to the superclass.
        if (requestCode == CALL_CUMSE_PHONT){
            if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                callPhone();
            }else{
                ToastUtil.centered(this,"请开启电话权限");
            }
        }else if (requestCode==SEND_CUMSE_SMS){
            if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                sendMSM();
            }else{
                ToastUtil.centered(this,"请开启短信权限");
            }

        }else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 资源修改后，界面的数据应该进行刷新
     * @param resourceEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResourceEvent(ResourceEvent resourceEvent) {
        // After an edit the record is reloaded first, which refreshes the labels and updates the
        // photo adapter in place, and then the timeline tab is shown.
        getBaseMode();
        setTask();
    }

    private void fragmentCler(){
        // Hides and removes both fragments in one transaction. Nulling the fields makes the next
        // setTask or setHouse create fresh instances.
        FragmentTransaction transaction = manager.beginTransaction();
        if (customerFragment!=null){
            transaction.hide(customerFragment);
            transaction.remove(customerFragment);
            customerFragment=null;
        }
        if (timelineFragment != null){
            transaction.hide(timelineFragment);
            transaction.remove(timelineFragment);
            timelineFragment=null;
        }
        transaction.commit();

    }

    private String getPhont(){
        // The view is looked up again if it is null, so the number can be read even before
        // initView has run.
        if (customer_phont==null){
            customer_phont=findViewById(R.id.customer_phont);
        }
        String phonte=customer_phont.getText().toString();
        // Example: a label showing "(暂无号码)" returns null, and the callers then show the "客户没有设置号码"
        // toast.
        if (StringUtil.isNullOrEmpty(phonte)||phonte.equals("(暂无号码)"))
            phonte=null;
        return phonte;
    }

    private Bundle getBundle(){
        // Both fragments receive this same Bundle.
        if (null==mybundle){
            mybundle=new Bundle();
        }
        // Values are written only while they are missing, so the bundle keeps the first non-empty
        // type and positive id. Example: once supplyId 42 is stored, later calls keep 42 even if
        // the field changes.
        if (StringUtil.isNullOrEmpty(mybundle.getString("resourceType"))){
            mybundle.putString("resourceType",resourceType);
        }
        if (mybundle.getLong("supplyId",-1L) <= 0){
            mybundle.putLong("supplyId",supplyId);
        }
        return  mybundle;
    }


}
