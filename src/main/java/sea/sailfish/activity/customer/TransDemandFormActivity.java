/*
 * Drives a form screen for a customer's purchase demand, opened in create or edit mode by the
 * intent's "action" extra. renderData reads the intent ids and mode, fills the form from
 * dictionary defaults or from stored Customer and TransDemand rows, then starts
 * LocationBusinessService. A DistrictDataUpdateEvent can later fill a still-empty district. The
 * picker rows open single or multi-option pickers fed from App dictionaries, and choosing a
 * property type resets the room-type choice. Submitting validates the phones, writes the customer
 * and the demand to the local database, starts TransDemandSyncService and closes the screen.
 */
package sea.sailfish.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.activity.common.BaseFormActivity;
import sea.sailfish.app.App;
import sea.sailfish.db.DbUtil;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.TransDemand;
import sea.sailfish.model.eventbean.DistrictDataUpdateEvent;
import sea.sailfish.model.fso.CityFSO;
import sea.sailfish.module.house.CustomerModule;
import sea.sailfish.service.base.LocationBusinessService;
import sea.sailfish.service.house.TransDemandSyncService;
import sea.sailfish.utils.IdWorker;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.PhoneNoUtil;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;

public class TransDemandFormActivity extends BaseFormActivity {

    /**
     * Cache read by the district picker; it holds each city's district list under the key
     * "district:" plus the city name.
     */
    private MyCache mycahe; // 数据缓存
    private EditText cusmName; // 客户姓名
    private EditText phoneA;  //默认联系电话
    private EditText phoneB;  //备用联系电话
    private EditText phoneC;  //备用联系电话
    private EditText arrMin; // 求购最小面积
    private EditText arrMax;// 求购最大面积
    private EditText totalPriceMin; // 总价区间
    private EditText totalPriceMax;// 总价区间
    private EditText remark;// 备注
    private EditText community;// 地址
    private TextView district; // 区域
    private TextView bidType; // 物业类型
    private TextView roomType; // 户型
    private TextView decoration; // 装修
    private TextView direction;  // 朝向
    private TextView level; // 客户等级
    private TextView status; // 交易状态
    /**
     * Row holding the first backup phone; it stays hidden until it is added or the customer
     * already has a phoneB.
     */
    private RelativeLayout phoneB_anut; //备用联系电话区域
    private RelativeLayout phoneC_anut; //备用联系电话区域
    //分割线
    private View phoneB_FG;
    private View phonec_FG;
    /**
     * Id of the customer being edited, read in renderData; it is -1 when the intent has no
     * "customerID" extra.
     */
    private long customerID;
    /**
     * Id of the TransDemand row to load and update in edit mode; it is -1 when the extra is
     * absent.
     */
    private long demandId; //求购表id
    private int phoneager = 0;
    /**
     * Either "create" or "edit", taken from the intent; both renderData and the submit handler
     * switch on it, so any other value makes both do nothing.
     */
    private String formAction = null;

    @Override
    protected int getLayout() {
        return R.layout.activity_form_trans_demand;
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        cusmName = findViewById(R.id.name);
        phoneA = findViewById(R.id.phoneA);
        phoneB = findViewById(R.id.phoneB);
        phoneC = findViewById(R.id.phoneC);
        arrMin = findViewById(R.id.arrMin);
        arrMax = findViewById(R.id.arrMax);
        totalPriceMin = findViewById(R.id.totalPriceMin);
        totalPriceMax = findViewById(R.id.totalPriceMax);
        remark = findViewById(R.id.remark);
        community = findViewById(R.id.community);
        district = findViewById(R.id.district);
        bidType = findViewById(R.id.bidType);
        roomType = findViewById(R.id.roomType);
        decoration = findViewById(R.id.decoration);
        direction = findViewById(R.id.direction);
        level = findViewById(R.id.level);
        status = findViewById(R.id.status);
        phoneB_anut = findViewById(R.id.phoneB_anut);
        phoneC_anut = findViewById(R.id.phoneC_anut);
        phoneB_FG = findViewById(R.id.phoneB_FG);
        phonec_FG = findViewById(R.id.phonec_FG);
        mycahe = MyCache.get(this);

        findViewById(R.id.decoration_anut).setOnClickListener(this);
        findViewById(R.id.roomType_anut).setOnClickListener(this);
        findViewById(R.id.bidType_anut).setOnClickListener(this);
        findViewById(R.id.district_anut).setOnClickListener(this);
        findViewById(R.id.addPhone).setOnClickListener(this);
        findViewById(R.id.direction_anut).setOnClickListener(this);
        findViewById(R.id.level_anut).setOnClickListener(this);
        findViewById(R.id.status_anut).setOnClickListener(this);
        //设置右侧提交
        initClicklener();
    }

    @Override
    protected void renderData() {
        // The right title button becomes the save button; initClicklener has already bound its
        // submit handler.
        setRightBtnText(R.string.title_save);
        this.customerID = getIntent().getLongExtra("customerID", -1);
        formAction = getIntent().getStringExtra("action");
        this.demandId = getIntent().getLongExtra("demandId", -1);
        // The mode decides both the title and how the fields are first filled; the submit handler
        // switches on the same value later.
        switch (formAction) {
            case "create":
                getNavTitleView().setText(R.string.addTransdemand);
                initCreateForm();
                break;
            case "edit":
                getNavTitleView().setText(R.string.editTransdemand);
                initEditForm();
                break;
        }
        // Asks for a GPS location. Any district update reaches this screen only through
        // onMessageEvent, which leaves a district the user already chose unchanged.
        Intent getDicity = new Intent(this, LocationBusinessService.class);
        getDicity.putExtra("isGPS", 1);
        startService(getDicity);
    }

    /**
     * 设置事件
     */
    private void initClicklener() {
        //提交表单
        addSubmitEvent(new BaseBackAppActivity.ViewClickEvent() {
            @Override
            public void onClick(int viewId) {
                switch (formAction) {
                    case "create":
                        submitCreateForm();
                        break;
                    case "edit":
                        submitEditForm();
                        break;
                }
            }
        });
        addClickEvent(R.id.addPhone, new BaseBackAppActivity.ViewClickEvent() {
            @Override
            public void onClick(int viewId) {
                // Each tap reveals one more backup phone row: the first tap shows phoneB and its
                // divider, the second shows phoneC and then toggles the add button off, so at most
                // three numbers can be entered.
                if (!isVisible(R.id.phoneB_anut)) {
                    toggleViewByContent(true, new int[]{R.id.phoneB_anut, R.id.phoneB_FG});
                } else if (!isVisible(R.id.phoneC_anut)) {
                    toggleViewByContent(true, new int[]{R.id.phoneC_anut});
                    toggleViewByContent(false, new int[]{R.id.addPhone});
                }
            }
        });
    }

    @Override
    protected boolean isUseEventBus() {
        // Returns true so the base class's event-bus option is on; onMessageEvent relies on that
        // subscription.
        return true;
    }

    /**
     * 编辑界面
     */
    private void initEditForm() {
        // Both this Customer and the TransDemand loaded below are used without null checks, so
        // edit mode needs valid "customerID" and "demandId" extras.
        Customer customer = DbUtil.get(this, Customer.class, customerID);
        setViewValue(R.id.phoneA, customer.getPhoneA());
        setViewValue(R.id.phoneB, customer.getPhoneB());
        setViewValue(R.id.phoneC, customer.getPhoneC());
        setViewValue(R.id.name, customer.getName());
        setViewValue(R.id.level, customer.getLevel());

        // The backup phone rows are toggled by the customer's stored numbers. The add button is
        // toggled true only while phoneC is empty, because a third number leaves nothing more to
        // add.
        toggleViewByContent(customer.getPhoneB(), new int[]{R.id.phoneB_FG, R.id.phoneB_anut});
        toggleViewByContent(customer.getPhoneC(), new int[]{R.id.phonec_FG, R.id.phoneC_anut});
        toggleViewByContent(StringUtil.isNullOrEmpty(customer.getPhoneC()), new int[]{R.id.addPhone});

        TransDemand transDemand = DbUtil.get(this, TransDemand.class, demandId);
        // 面积
        setViewValue(R.id.arrMin, transDemand.getAreaMin());
        setViewValue(R.id.arrMax, transDemand.getAreaMax());
        // 总价
        setViewValue(R.id.totalPriceMin, transDemand.getTotalPriceMin());
        setViewValue(R.id.totalPriceMax, transDemand.getTotalPriceMax());

        String distrti = transDemand.getDistrict();
        // A stored "请选择" placeholder or an empty district is shown as blank, which keeps
        // onMessageEvent free to fill it from location data.
        if (StringUtil.isNullOrEmpty(distrti) || distrti.equals("请选择"))
            setViewValue(R.id.district, "");
        else
            setViewValue(R.id.district, distrti);

        setViewValue(R.id.community, transDemand.getCommunity());
        setViewValue(R.id.bidType, transDemand.getBidType());

        setViewValue(R.id.roomType, transDemand.getRoomType());
        setViewValue(R.id.decoration, transDemand.getDecoration());
        setViewValue(R.id.direction, transDemand.getDirection());
        setViewValue(R.id.status, transDemand.getStatus());
        setViewValue(R.id.remark, transDemand.getRemark());
    }

    private void initCreateForm() {
        // Create mode starts with only the default phone row; addPhone reveals the others one at a
        // time.
        phoneB_FG.setVisibility(View.GONE);
        phonec_FG.setVisibility(View.GONE);
        phoneB_anut.setVisibility(View.GONE);
        phoneC_anut.setVisibility(View.GONE);

        // The district starts blank so a later DistrictDataUpdateEvent fills it. Until then the
        // district picker refuses to open, because bindClick needs existing district text.
        setViewValue(R.id.district, "");
        setTextViewValueOfDefaultDict(R.id.bidType, "bldType", 0);// 类型
        // This must run after the bidType default is set. The room-type dictionary key is built
        // from bidType's current text: if bidType shows "X", the key is "roomType:X".
        setTextViewValueOfDefaultDict(R.id.roomType, "roomType:" + bidType.getText().toString(), 0);// 户型设置为第一个
        setTextViewValueOfDefaultDict(R.id.decoration, "roomDecoration", 0);// 装修
        setTextViewValueOfDefaultDict(R.id.direction, "roomDirection", 0);// 朝向
        // Customer level defaults to index 2 of its dictionary, while every other field defaults
        // to the first entry.
        setTextViewValueOfDefaultDict(R.id.level, "customerLevel", 2);
        setTextViewValueOfDefaultDict(R.id.status, "transDemand", 0);
    }

    /**
     * 子View点击事件
     */
    @Override
    protected void bindClick(View v) {
        switch (v.getId()) {
            case R.id.district_anut:
                // Three guards each show the same toast and return: no district text yet, no city
                // list, and an empty cached district list.
                String distronc = district.getText().toString();
                if (StringUtil.isNullOrEmpty(distronc)) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                CityFSO fso = App.getCity();
                List<String> cityList = fso.getCityList();
                if (cityList == null || cityList.size() < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                // Only the first city in the list is used. Its cached string is split on ";", so a
                // cached "A;B;C" gives the three options A, B and C.
                String[] decontArr = StringUtil.split(mycahe.getAsString("district:" + cityList.get(0)), ";");
                if (decontArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                onOptionPicker(district, decontArr);
                break;
            case R.id.bidType_anut:
                String[] bidTypeArr = App.getDictOfStringArray("bldType");
                if (bidTypeArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                onOptionPicker(bidType, bidTypeArr);
                break;
            case R.id.roomType_anut:
                // Room-type options depend on the property type currently shown, so changing
                // bidType changes this list.
                String[] roomTypeArr = App.getDictOfStringArray("roomType:" + getTextValue(R.id.bidType));
                if (roomTypeArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                // Room type, decoration and orientation go to the multi-option picker by view id.
                // District, property type, level and status use the single-choice onOptionPicker.
                startMultiOptionPicker(R.id.roomType, "户型", roomTypeArr);
                break;
            case R.id.decoration_anut:
                String[] decorationArr = App.getDictOfStringArray("roomDecoration");
                if (decorationArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                startMultiOptionPicker(R.id.decoration, "装修", decorationArr);
                break;
            case R.id.direction_anut:
                String[] directionArr = App.getDictOfStringArray("roomDirection");
                if (directionArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                startMultiOptionPicker(R.id.direction, "朝向", directionArr);
                break;
            case R.id.level_anut:
                String[] levelArr = App.getDictOfStringArray("customerLevel");
                if (levelArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                onOptionPicker(level, levelArr);
                break;
            case R.id.status_anut:
                String[] statusArr = App.getDictOfStringArray("transDemand");
                if (statusArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                onOptionPicker(status, statusArr);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a single-choice picker over data. The picked item is written into showTxt in the
     * colorGrey7 colour.
     */
    private void onOptionPicker(final TextView showTxt, String[] data) {
        final TransDemandFormActivity activity = this;
        onBaseOptionPicker(showTxt, data, new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                showTxt.setTextColor(ContextCompat.getColor(activity, R.color.colorGrey7));
                showTxt.setText(item);
                // Choosing a property type re-derives the room type from the "roomType:"
                // dictionary for the new type. If that dictionary has entries, the first one is
                // set; if it has none, setTextViewValueOfDefaultSelect handles the room type
                // instead.
                if (showTxt.getId() == R.id.bidType) {
                    //联动获取户型
                    String dictName = "roomType:" + bidType.getText().toString();
                    String[] dictOptions = App.getDictOfStringArray(dictName);
                    if (dictOptions == null || dictOptions.length <= 0) {
                        setTextViewValueOfDefaultSelect(R.id.roomType);
                        return;
                    } else
                        setTextViewValueOfDefaultDict(R.id.roomType, "roomType:" + bidType.getText().toString(), 0);
                }
            }
        });
    }

    /**
     * 提交创建表单
     */
    private void submitCreateForm() {
        String name = cusmName.getText().toString();

        String phonea = phoneA.getText().toString();
        String phoneb = phoneB.getText().toString();
        String phonec = phoneC.getText().toString();
        // A phone is rejected only when it has content and fails PhoneNoUtil. Empty fields pass,
        // the first bad field is cleared, and nothing is saved.
        if (!PhoneNoUtil.isValid(phonea) && StringUtil.hasContent(phonea)) {
            ToastUtil.centered(this, "请输入正确的号码");
            phoneA.setText("");
            return;
        }
        if (!PhoneNoUtil.isValid(phoneb) && StringUtil.hasContent(phoneb)) {
            ToastUtil.centered(this, "请输入正确的号码");
            phoneB.setText("");
            return;
        }
        if (!PhoneNoUtil.isValid(phonec) && StringUtil.hasContent(phonec)) {
            ToastUtil.centered(this, "请输入正确的号码");
            phoneC.setText("");
            return;
        }
        // The returned customer's id links the demand through both customerId and customerIds.
        // Level is passed as the displayed text.
        Customer customer = CustomerModule.findOneOrCreate(getApplicationContext(), name, phonea, phoneb, phonec, level.getText().toString(), null);

        // One timestamp serves as both createdAt and updatedAt, so a new row has them equal.
        Date nowAt = new Date();
        String arrmin = arrMin.getText().toString();
        String arrmax = arrMax.getText().toString();
        String totalPricemin = totalPriceMin.getText().toString();
        String totalPricemax = totalPriceMax.getText().toString();

        TransDemand transdem = new TransDemand();
        // The id comes from IdWorker on the device, so the row has its id before it is saved.
        transdem.setId(IdWorker.nextId());
        transdem.setRoomType(roomType.getText().toString());
        // Range fields are parsed with BigDecimal only when filled, so "85.5" is stored as 85.5
        // and an empty field leaves its value unset.
        if (!StringUtil.isNullOrEmpty(totalPricemax)) {
            transdem.setTotalPriceMax(new BigDecimal(totalPricemax));
        }
        if (!StringUtil.isNullOrEmpty(totalPricemin)) {
            transdem.setTotalPriceMin(new BigDecimal(totalPricemin));
        }
        if (!StringUtil.isNullOrEmpty(arrmin)) {
            transdem.setAreaMin(new BigDecimal(arrmin));
        }
        if (!StringUtil.isNullOrEmpty(arrmax)) {
            transdem.setAreaMax(new BigDecimal(arrmax));
        }
        transdem.setRemark(remark.getText().toString());
        transdem.setCommunity(community.getText().toString());
        transdem.setDirection(direction.getText().toString());
        transdem.setDecoration(decoration.getText().toString());
        String distri = district.getText().toString();
        // The "请选择" placeholder and empty text are both stored as a null district, the reverse of
        // how initEditForm displays them.
        if (StringUtil.isNullOrEmpty(distri) || distri.equals("请选择"))
            transdem.setDistrict(null);
        else transdem.setDistrict(distri);

        transdem.setStatus(status.getText().toString());
        transdem.setCreatedAt(nowAt);
        transdem.setUpdatedAt(nowAt);
        transdem.setBidType(bidType.getText().toString());
        transdem.setCustomerId(customer.getId());
        transdem.setCustomerIds("" + customer.getId());
        // New rows get sync state 1. The edit path calls updateSyncState instead.
        transdem.setSyncState(1);

        // The row is saved and the database closed before the sync service starts and the screen
        // finishes.
        YSQLiteDatabase db = new YSQLiteDatabase(this, true);
        db.save(transdem);
        db.close();
        //开启service 网络同步
        Intent intent = new Intent(this, TransDemandSyncService.class);
        startService(intent);
        finish();
    }

    /**
     * 提交编辑表单
     */
    private void submitEditForm() {
        String name = cusmName.getText().toString();

        String phonea = phoneA.getText().toString();
        String phoneb = phoneB.getText().toString();
        String phonec = phoneC.getText().toString();

        // This uses the same phone rule as create mode: a phone is rejected only when it has
        // content and is invalid, and the first bad field is cleared.
        if (!PhoneNoUtil.isValid(phonea) && StringUtil.hasContent(phonea)) {
            ToastUtil.centered(this, "请输入正确的号码");
            phoneA.setText("");
            return;
        }
        if (!PhoneNoUtil.isValid(phoneb) && StringUtil.hasContent(phoneb)) {
            ToastUtil.centered(this, "请输入正确的号码");
            phoneB.setText("");
            return;
        }
        if (!PhoneNoUtil.isValid(phonec) && StringUtil.hasContent(phonec)) {
            ToastUtil.centered(this, "请输入正确的号码");
            phoneC.setText("");
            return;
        }
        
        // The customer is updated by the id from the intent before the demand is looked up. A
        // missing demand therefore still leaves the customer changes in place.
        CustomerModule.update(getApplicationContext(), this.customerID, name, phonea, phoneb, phonec, getTextValue(R.id.level), null);

        Date nowAt = new Date();

        YSQLiteDatabase db = new YSQLiteDatabase(this, true);
        // The demand is re-read from the database instead of reused from initEditForm, so only the
        // fields set below change. Its creation time and customer link stay as stored.
        TransDemand transdem = db.query(TransDemand.class, demandId);
        if (transdem == null) {
            // With no stored row, the screen closes the database, logs the id and stays open
            // without syncing.
            db.close();
            Log.e("BaseViewActivity", "求购记录 #" + demandId + " 不存在");
        } else {
            // getBigDecimalValue reads each range field by view id. The create path instead parses
            // the text directly.
            transdem.setTotalPriceMax(getBigDecimalValue(R.id.totalPriceMax));
            transdem.setTotalPriceMin(getBigDecimalValue(R.id.totalPriceMin));
            transdem.setAreaMin(getBigDecimalValue(R.id.arrMin));
            transdem.setAreaMax(getBigDecimalValue(R.id.arrMax));
            transdem.setRoomType(getTextValue(R.id.roomType));
            transdem.setBidType(getTextValue(R.id.bidType));
            transdem.setRemark(getTextValue(R.id.remark));
            transdem.setCommunity(getTextValue(R.id.community));
            transdem.setDirection(getTextValue(R.id.direction));
            transdem.setDecoration(getTextValue(R.id.decoration));
            transdem.setDistrict(getTextValue(R.id.district));
            transdem.setStatus(getTextValue(R.id.status));
            transdem.setUpdatedAt(nowAt);
            // The database is closed only after the update, and the sync service starts once the
            // row is written.
            transdem.updateSyncState();
            db.update(transdem);
            db.close();

            //开启service 网络同步
            Intent intent = new Intent(this, TransDemandSyncService.class);
            startService(intent);
            finish();
        }
    }

    /**
     * 接收到区域数据更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DistrictDataUpdateEvent event) {
        // Only a blank or placeholder district is replaced with the current district from
        // App.getCity(). A district the user picked or one loaded for editing stays as it is.
        String districtValue = district.getText().toString();
        if (StringUtil.isNullOrEmpty(districtValue) || districtValue.equals("请选择"))
            setViewValue(R.id.district, App.getCity().getCurDistrict());
    }

}
