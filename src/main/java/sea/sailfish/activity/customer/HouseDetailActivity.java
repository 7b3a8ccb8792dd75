/*
 * Shows one property supply record, either a purchase or a lease depending on the resourceType
 * extra, with its customer, room photos and service tasks, and lets the user call or text that
 * customer or add a task. renderData reads the record ids from the intent and getBaseMode loads
 * the matching row, fills the text views and keeps community, roomNo and customerID for the
 * add-task screen. The task rows are read on a worker thread and handed to MyHandler, which
 * refills the shared list and renders it on the main thread. A ResourceEvent reloads the tasks,
 * and call and SMS read the number back from the displayed phone text.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import sea.sailfish.adapterbean.CustomDetaeTaskAdapter;
import sea.sailfish.adapterbean.TaskDetailVO;
import sea.sailfish.db.DbUtil;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.LeaseSupply;
import sea.sailfish.dbo.house.TransSupply;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.ServiceDetailModule;
import sea.sailfish.myview.ShowPhotoActivity;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.ListViewHeight;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;

public class HouseDetailActivity extends BaseBackAppActivity {

    private ImageView placehholder;
    private TextView placehtext;
    /**
     * Forwarded to AddServiceActivity; the purchase path sets it from the supply row even when no
     * customer is found, while the lease path sets it only when the customer exists.
     */
    private long customerID;
    private ListView customListView;
    /**
     * Shared task rows, created lazily by clearList on the main thread and refilled on each
     * handler message.
     */
    private List<TaskDetailVO> list;
    private CustomDetaeTaskAdapter adapterlist;

    /**
     * community and roomNo are kept from the loaded record only so bindClick can pass them on to
     * AddServiceActivity.
     */
    private String community;
    private String roomNo;

    private long demandId;
    private long supplyId;
    private String resourceType;
    private String titleType;

    private LinearLayoutManager layoutManager;
    /**
     * The photo files shown by the adapter; the adapter is built on this same list, and
     * itemOnClick maps positions in it back to roomPicsArr.
     */
    private List<File> roomPicsFileList;

    private RoomPiscRecycleAdapter adapter;
    private RecyclerView roomPics_recyc;
    private TextView customer_phont;
    /**
     * Raw photo names split from the record, handed as-is to ShowPhotoActivity.
     */
    private String[] roomPicsArr;
    private TextView taskText;

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {
        // Uses the same -1 default as the intent reads in renderData, so a missing id still fails
        // the supplyId > 0 check in getBaseMode.
        if (savedInstanceState != null) {
            demandId = savedInstanceState.getLong("demandId", -1L);
            supplyId = savedInstanceState.getLong("supplyId", -1L);
            resourceType = savedInstanceState.getString("resourceType");
            titleType = savedInstanceState.getString("titleType");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("demandId", demandId);
        outState.putLong("supplyId", supplyId);
        outState.putString("resourceType", resourceType);
        outState.putString("titleType", titleType);
        // Stores the ids and type so renderInstanceState can restore them on recreation.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_house_detail;
    }

    @Override
    protected void initView() {
        customer_phont = findViewById(R.id.customer_phont);
        // resourceType comes from the intent here, before any load, because getBaseMode and the
        // task loader both branch on it.
        resourceType = getIntent().getStringExtra("resourceType");
        roomPics_recyc = findViewById(R.id.roomPics_recyc);
        customListView = findViewById(R.id.taskListView);
        // Not focusable, so the list does not take focus from the views around it.
        customListView.setFocusable(false);
        roomPicsFileList = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        // Horizontal layout gives the room photos a single scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        roomPics_recyc.setLayoutManager(layoutManager);
        addClickListener(R.id.call_phone, R.id.sendnote, R.id.addTask);

    }

    @Override
    protected void renderData() {
        // A missing extra yields -1, which getBaseMode treats as no record and skips loading.
        demandId = getIntent().getLongExtra("demandId", -1L);
        supplyId = getIntent().getLongExtra("supplyId", -1L);
        titleType = getIntent().getStringExtra("roomName");
        getNavTitleView().setText(titleType);
        getBaseMode();
    }

    // 获取基础信息
    private void getBaseMode() {
        // The placeholder text and grey add-task colour are set first; initDataTask replaces them
        // once the task rows arrive.
        setTextViewText(placehtext, R.id.placehtext, R.string.gain_houseList);
        setTextViewColor(taskText, R.id.add_task, ContextCompat.getColor(HouseDetailActivity.this, R.color.colorGrey4));
        // Only the two known resource types load anything; any other value or a non-positive
        // supplyId leaves the screen showing its placeholders.
        if (this.supplyId > 0L) {
            if ("TransDemand".equals(this.resourceType)) {
                getBaseModeOfTransSupply();
            } else if ("LeaseDemand".equals(this.resourceType)) {
                getBaseModeOfLeaseSupply();
            }
        }
    }

    // 获取特定的基础信息 -- 购房者记录的基础信息
    private void getBaseModeOfTransSupply() {
        //通过传递的supplyId 获取数据
        YSQLiteDatabase db = new YSQLiteDatabase(this, false);
        // The database is closed right after this single read, before any field is read;
        // everything later works on the returned object.
        TransSupply transSupply = db.query(TransSupply.class, supplyId);
        db.close();
        if (transSupply == null) {
            Log.e("BaseViewActivity", "求购记录 #" + supplyId + " 不存在");
            return;
        }
        final String photoFileDir = FileUtil.getPhotoDir();
        String bidType = StringUtil.get(transSupply.getBidType(), "类型");
        this.setTextValue(R.id.roomType, bidType);
        String roomType = StringUtil.get(transSupply.getRoomType(), "(未填写)");
        this.setTextValue(R.id.houseType, roomType);

        String price = StringUtil.get(StringUtil.currencyOf(transSupply.getSalesPrice()), "万", "(未填写)");
        this.setTextValue(R.id.TotalPrice, price);
        String area = StringUtil.get(StringUtil.areaOf(transSupply.getArea()), "㎡", "(未填写)");
        this.setTextValue(R.id.arrav_conten, area);
        this.setTextValue(R.id.start_conten, transSupply.getStatus());
        this.setTextValue(R.id.fitmen_conten, transSupply.getDecoration());
        this.setTextValue(R.id.floor_conten, transSupply.getBldFloors());
        String keyring = transSupply.isHasKey() ? "有" : "无";
        this.setTextValue(R.id.keyRing_conten, keyring);// 钥匙圈

        boolean source = transSupply.isOneAgent();// 单一代理
        this.toggleViewByContent(source, R.id.source);// 代理图标设置

        this.community = transSupply.getCommunity();
        this.roomNo = transSupply.getRoomNo();
        // 户型名称
        String houseName = StringUtil.concat(community ,roomNo);
        this.setTextValue(R.id.houae_name, StringUtil.get(houseName, "(未知)"));
        this.setTextValue(R.id.oriention_conten, transSupply.getDirection());// 朝向
        this.setTextValue(R.id.propect_conten, transSupply.getCard());// 楼层视野
        this.setTextValue(R.id.adress_conten, transSupply.getDistrict());// 地址
        // 查询客户
        Customer customer = DbUtil.get(this, Customer.class, transSupply.getCustomerId());
        String name = customer == null ? null : customer.getName();// 客户姓名
        String phont = customer == null ? null : customer.getPhone();// 客户电话
        // Taken from the supply row, not the customer row, so it is set even when the customer
        // lookup returns null.
        customerID = transSupply.getCustomerId();
        this.setTextValue(R.id.customer_name, StringUtil.get(name, "(未知)"));
        this.setTextValue(R.id.customer_phont, StringUtil.get(phont, "(暂无号码)"));

        String roomPicsStr = transSupply.getRoomPics();
        // Started before the photo handling so the tasks still load when the record has no photos
        // and the method returns early below.
        new Thread() {
            @Override
            public void run() {
                // The rows are read off the main thread; the handler puts them into the shared
                // list and renders it on the main thread.
                Message message = new Message();
                message.obj = ServiceDetailModule.getTaskVO(HouseDetailActivity.this, resourceType, demandId, supplyId);
                myHandler.sendMessage(message);
            }
        }.start();
        // 图片名以分号分隔，转为已存在的图片文件
        roomPicsFileList.clear();
        if (StringUtil.isNullOrEmpty(roomPicsStr)) {
            this.roomPics_recyc.setVisibility(View.GONE);
            return;
        }
        roomPicsArr = StringUtil.split(roomPicsStr, ";");
        File file;
        for (String file_str : roomPicsArr) {
            // The loop stops at the first empty name, so names after an empty entry are not added.
            if (StringUtil.isNullOrEmpty(file_str)) break;
            file = new File(photoFileDir + file_str);
            // Only files present on disk are shown; missing names are logged and skipped, so list
            // positions can differ from positions in roomPicsArr.
            if (file.exists())
                roomPicsFileList.add(file);
            else
                Log.i("BaseViewActivity", "图片：" + file_str + "不存在");
        }
        initDataRoompics(roomPicsFileList);
    }

    /**
     * Created on the activity's main thread with the no-argument constructor, so handleMessage
     * runs on that thread's Looper and may touch views.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message carries the rows read by the loader thread.
            if (msg != null) {
                clearList();
                // The payload is the List<TaskDetailVO> from ServiceDetailModule.getTaskVO, cast
                // without a check.
                list.addAll((List<TaskDetailVO>) msg.obj);
                initDataTask(list);
            }
        }
    }

    /**
     * Built at field initialisation, which happens when the activity object is constructed.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * Loads the lease record through DbUtil and fills the same views as the purchase path, with a
     * placeholder for empty floors.
     */
    private void getBaseModeOfLeaseSupply() {
        LeaseSupply leaseSupply = DbUtil.get(this, LeaseSupply.class, supplyId);
        if (leaseSupply == null) {
            Log.e("BaseViewActivity", "出租记录 #" + supplyId + " 不存在");
            return;
        }
        Customer customer = DbUtil.get(this, Customer.class, leaseSupply.getCustomerId());
        if (customer != null) {
            // Left unchanged when no customer is found, so customerID keeps its previous value.
            customerID = customer.getId();
        }
        String name = customer == null ? null : customer.getName();// 客户姓名
        String phont = customer == null ? null : customer.getPhone();// 客户电话
        String photoFileDir = FileUtil.getPhotoDir();
        String bidType = StringUtil.get(leaseSupply.getBidType(), "类型");
        this.setTextValue(R.id.roomType, bidType);
        String roomType = StringUtil.get(leaseSupply.getRoomType(), "(未填写)");
        this.setTextValue(R.id.houseType, roomType);

        String price = StringUtil.get(StringUtil.currencyOf(leaseSupply.getSalesPrice()), "万", "(未填写)");
        this.setTextValue(R.id.TotalPrice, price);
        String area = StringUtil.get(StringUtil.areaOf(leaseSupply.getArea()), "㎡", "(未填写)");
        this.setTextValue(R.id.arrav_conten, area);
        this.setTextValue(R.id.start_conten, leaseSupply.getStatus());
        this.setTextValue(R.id.fitmen_conten, leaseSupply.getDecoration());
        this.setTextValue(R.id.floor_conten, StringUtil.get(leaseSupply.getBldFloors(), "(未填写)"));
        String keyring = leaseSupply.isHasKey() ? "有" : "无";
        this.setTextValue(R.id.keyRing_conten, keyring);// 钥匙圈

        boolean source = leaseSupply.isOneAgent();// 单一代理
        this.toggleViewByContent(source, R.id.source);// 代理图标设置

        this.community = leaseSupply.getCommunity();
        this.roomNo = leaseSupply.getRoomNo();
        // 户型名称
        String houseName = StringUtil.concat(community ,roomNo);
        this.setTextValue(R.id.houae_name, StringUtil.get(houseName, "(未知)"));
        this.setTextValue(R.id.oriention_conten, leaseSupply.getDirection());// 朝向
        this.setTextValue(R.id.propect_conten, leaseSupply.getCard());// 楼层视野
        this.setTextValue(R.id.adress_conten, leaseSupply.getDistrict());// 地址

        this.setTextValue(R.id.customer_phont, StringUtil.get(phont, "(暂无号码)"));
        this.setTextValue(R.id.customer_name, StringUtil.get(name, "(未知)"));
        // Started before the photo handling so tasks load even when the record has no photos and
        // the method returns early below.
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = ServiceDetailModule.getTaskVO(HouseDetailActivity.this, resourceType, demandId, supplyId);
                myHandler.sendMessage(message);
            }
        }.start();
        String roomPicsStr = leaseSupply.getRoomPics();
        roomPicsFileList.clear();
        if (StringUtil.isNullOrEmpty(roomPicsStr)) {
            this.roomPics_recyc.setVisibility(View.GONE);
            return;
        }
        roomPicsArr = StringUtil.split(roomPicsStr, ";");
        for (String file_str : roomPicsArr) {
            if (StringUtil.isNullOrEmpty(file_str)) break;
            // Unlike the purchase path, files are added without checking that they exist, so every
            // name before the first empty one reaches the adapter.
            roomPicsFileList.add(new File(photoFileDir + file_str));
        }
        initDataRoompics(roomPicsFileList);
    }

    //初始化图片集合数据
    private void initDataRoompics(List<File> files) {
        if (files.isEmpty())
            roomPics_recyc.setVisibility(View.GONE);
        else {
            roomPics_recyc.setVisibility(View.VISIBLE);
            // The adapter is created once and attached with its click listener; later loads only
            // push the new file list through updataUI, so the listener is not added twice.
            if (adapter == null) {
                adapter = new RoomPiscRecycleAdapter(HouseDetailActivity.this, files);
                roomPics_recyc.setAdapter(adapter);
                itemOnClick();
            } else {
                adapter.updataUI(files);
            }
        }
    }

    /**
     * Creates the list on first use, so it is never null once the handler has run.
     */
    private void clearList() {
        // Called from the handler, so creation and clearing happen on the main thread.
        if (list == null) {
            list = new ArrayList<>();
        }
        // Emptied in place rather than replaced, because the task adapter may have been built on
        // this same list.
        if (!list.isEmpty()) {
            list.clear();
        }
    }


    //初始化数据
    private void initDataTask(List<TaskDetailVO> taskDetailVOs) {
        // Resets the add-task label and colour each time, whether or not any tasks exist.
        setTextViewColor(taskText, R.id.add_task, ContextCompat.getColor(HouseDetailActivity.this, R.color.colorGrey4));
        setTextViewText(taskText, R.id.add_task, R.string.add_Task);
        // With no tasks the list is hidden and the placeholder text is changed to the no-house
        // message instead of being hidden.
        if (taskDetailVOs.isEmpty())// 没有服务单
        {
            customListView.setVisibility(View.GONE);
            setTextViewText(placehtext, R.id.placehtext, R.string.not_house);
        } else {
            goneTextView(placehtext, R.id.placehtext);
            goneImageView(placehholder, R.id.placehholder);
            customListView.setVisibility(View.VISIBLE);
            // The first non-empty load creates the adapter; later loads, including ResourceEvent
            // reloads, go through upDateAdapter.
            if (adapterlist == null) {
                adapterlist = new CustomDetaeTaskAdapter(HouseDetailActivity.this, taskDetailVOs);
                customListView.setAdapter(adapterlist);
            } else {
                adapterlist.upDateAdapter(taskDetailVOs);
            }
            ListViewHeight.setTimelineListViewHeightdren(HouseDetailActivity.this, customListView);
        }
    }

    private void itemOnClick() {
        adapter.setItemClickListener(new RoomPiscRecycleAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int posotion) {
                Intent intent = new Intent(HouseDetailActivity.this, ShowPhotoActivity.class);
                // The raw name array from the record is passed, not the resolved files, so the
                // tapped position is turned into that photo's index in the array.
                intent.putExtra("photofile", roomPicsArr);
                // Example: names [a.jpg, b.jpg, c.jpg] with b.jpg missing on disk give files
                // [a.jpg, c.jpg]; tapping position 1 gives c.jpg, whose index in the array is 2.
                intent.putExtra("currentPosition", Arrays.asList(roomPicsArr).indexOf(roomPicsFileList.get(posotion).getName()));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void bindClick(View v) {
        switch (v.getId()) {
            case R.id.addTask: {
                Intent addFoll = new Intent(HouseDetailActivity.this, AddServiceActivity.class);
                // Passes the ids and house fields gathered during the load; customerID is 0 if no
                // load has set it.
                addFoll.putExtra("customerID", customerID);
                addFoll.putExtra("demandId", demandId);
                addFoll.putExtra("supplyId", supplyId);
                addFoll.putExtra("community", community);
                addFoll.putExtra("roomNo", roomNo);
                addFoll.putExtra("resourceType", resourceType);
                startActivity(addFoll);
                break;
            }
            case R.id.call_phone://打电话
                // getPhont returns null for the placeholder text, so a customer without a number
                // gets a toast instead of a dial attempt.
                if (StringUtil.isNullOrEmpty(getPhont())) {
                    ToastUtil.centered(this, "客户没有设置号码");
                } else {
                    requrtPhont();
                }
                break;
            case R.id.sendnote:
                // Same number check as for calling; SMS is only offered when a real number is
                // shown.
                if (StringUtil.isNullOrEmpty(getPhont())) {
                    ToastUtil.centered(this, "客户没有设置号码");
                } else {
                    requrtSMS();
                }
                break;
        }
    }

    /**
     * Request codes that let onRequestPermissionsResult tell the call request from the SMS
     * request.
     */
    private final int CALL_CUMSE_PHONT = 564;
    private final int SEND_CUMSE_SMS = 565;

    /**
     * ACTION_CALL dials straight away, which is why requrtPhont makes sure CALL_PHONE is granted
     * before reaching here.
     */
    private void callPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // The number is read from the displayed text, so it is whatever the load put into
        // customer_phont.
        Uri data = Uri.parse("tel:" + getPhont());
        intent.setData(data);
        startActivity(intent);
    }

    private void requrtPhont() {
        // When permission is missing, the call happens later in onRequestPermissionsResult once
        // the user grants it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, CALL_CUMSE_PHONT);
        } else {
            callPhone();
        }
    }

    private void requrtSMS() {
        // The SMS path also requests SEND_SMS first, although sendMSM only opens a compose screen
        // through ACTION_SENDTO.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.SEND_SMS}, SEND_CUMSE_SMS);
        } else {
            sendMSM();
        }
    }

    private void sendMSM() {
        // smsto: with the number prefills the recipient in the messaging app the system resolves.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getPhont()));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CALL_CUMSE_PHONT) {
            // The length check covers a cancelled request, in which case grantResults is empty and
            // the denial toast is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone();
            } else {
                ToastUtil.centered(HouseDetailActivity.this, "请开启电话权限");
            }
        } else if (requestCode == SEND_CUMSE_SMS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendMSM();
            } else {
                ToastUtil.centered(HouseDetailActivity.this, "请开启短信权限");
            }
        } else {
            // Codes other than these two are passed to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private String getPhont() {
        String phont_str = null;
        // Looked up again if initView has not yet assigned the field.
        if (customer_phont == null) {
            customer_phont = findViewById(R.id.customer_phont);
        }
        phont_str = customer_phont.getText().toString();
        // Both an empty text and the "(暂无号码)" placeholder written during loading mean no number,
        // so callers test for null or empty only.
        if (StringUtil.isNullOrEmpty(phont_str) || phont_str.equals("(暂无号码)"))
            phont_str = null;
        return phont_str;
    }

    @Override
    protected boolean isUseEventBus() {
        // Turns on EventBus registration in the base activity, which onResourceEvent relies on.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResourceEvent(ResourceEvent resourceEvent) {
        // Unlike the initial load, this reloads the tasks synchronously on the main thread.
        List<TaskDetailVO> taskDetailVOs = ServiceDetailModule.getTaskVO(this, resourceType, demandId, supplyId);
        initDataTask(taskDetailVOs);
    }
}
