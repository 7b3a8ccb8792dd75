/*
 * Runs a form for creating or editing a property sale record linked to a customer. It collects a
 * name, up to three phone numbers, property details chosen from dictionary pickers, and room
 * photos taken with the camera or picked from the gallery. renderData reads the "action",
 * "customerID" and "supplyId" extras and prefills the form for create or edit. The same action
 * string later picks which submit path runs: check the phones, find, create or update the
 * Customer, write a TransSupply row, start TransSupplySyncService and finish. photoFileList is the
 * shared state: it is filled from stored names or new photos, shown by the adapter, and saved as a
 * ";"-joined list of names.
 */
package sea.sailfish.activity.customer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.activity.common.BaseFormActivity;
import sea.sailfish.adapter.PopupperAdapter;
import sea.sailfish.adapter.common.RecyclePhotoAdapter;
import sea.sailfish.app.App;
import sea.sailfish.db.DbUtil;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.TransSupply;
import sea.sailfish.model.eventbean.DistrictDataUpdateEvent;
import sea.sailfish.model.fso.CityFSO;
import sea.sailfish.module.house.CustomerModule;
import sea.sailfish.service.base.LocationBusinessService;
import sea.sailfish.service.house.TransSupplySyncService;
import sea.sailfish.utils.BooleanUtil;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.IdWorker;
import sea.sailfish.utils.LambdaUtil;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.PhoneNoUtil;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;

public class TransSupplyFormActivity extends BaseFormActivity {
    /**
     * Folder where camera shots and copied gallery photos are written. It is computed once from
     * external storage when the class loads, and it ends with "/" so a file name can be appended
     * directly.
     */
    public static String   SAVED_IMAGE_DIR_PATH = Environment.getExternalStorageDirectory().getPath()+"/AppName/photo/";
    /**
     * The camera and gallery request codes let onActivityResult tell the two image sources apart.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 564;
    private static final int PICK_PHOTO_REQUEST_CODE = 854;
    /**
     * Built at field initialisation with this activity as context; renderData makes it horizontal
     * before attaching it to roomPics.
     */
    LinearLayoutManager layoutManager=new LinearLayoutManager(this);
    /**
     * Used only for the runtime camera permission request, and matched again in
     * onRequestPermissionsResult.
     */
    private final int    CAMERA_REQUEST_CODE = 837;
    /**
     * Keys for the two radio groups registered in initView; their selected labels are read back
     * with getDictName and turned into booleans by BooleanUtil.
     */
    public static final String DICT_HAS_KEY = "haskey";
    public static final String DICT_ONE_AGENT = "oneagent";
    /**
     * Holds the "action" extra; renderData and the submit handler both switch on it, and only
     * "create" and "edit" lead to any work.
     */
    private String formAction = null;

    /**
     * Both ids come from intent extras and are -1 when the extra is absent.
     */
    private long     customerID;
    private long     supplyId;
    private EditText cusmName;
    private EditText phoneA;
    private EditText phoneB;
    private EditText phoneC;
    private TextView district;
    private EditText community;
    private TextView bidType;
    private TextView roomType;
    private EditText salesMinPrice;
    private EditText salesPrice;
    private EditText areay;
    private TextView decoration;
    private TextView direction;
    private EditText remark;
    private TextView status;
    private TextView propeerty;
    private EditText roome_no;
    private EditText bldFloors;
    private EditText bldFloors_sum;
    /**
     * Ordered photo files for this record. initEditForm and getPhotoFile append to it, the delete
     * handler removes from it, and getPhotoPathString serialises only each file's name.
     */
    private List<File>                photoFileList;
    private RecyclerView              roomPics;
    /**
     * Created lazily by initData on the first non-empty photo list, so it stays null while there
     * are no photos.
     */
    private RecyclePhotoAdapter       adapter;
    /**
     * Built on the first showDialng call and then reused.
     */
    private Dialog                    dialog;
    /**
     * Used to post the scroll-to-bottom after a photo result, so it runs after the current work on
     * the main thread.
     */
    private Handler                   handler = new Handler();
    private ScrollView                myscrollView;
    private RelativeLayout            phoneB_anut;
    private RelativeLayout            phoneC_anut;
    private View                      phoneB_FG;
    /**
     * Target file of the pending camera shot. While it is non-null, getPhotoFile adds this file
     * instead of copying from a URI. It is cleared after use, on a non-OK result and when the
     * gallery is opened.
     */
    private File                      photoPath;
    /**
     * Cache that holds the district option lists, read with keys of the form "district:<city>".
     */
    private MyCache mycahe;
    /**
     * URI handed to the camera as EXTRA_OUTPUT; onActivityResult falls back to it when the camera
     * returns no data URI.
     */
    private Uri                       photoURI;

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_form_trans_supply;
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
        salesMinPrice = findViewById(R.id.salesMinPrice);
        remark = findViewById(R.id.remark);
        community = findViewById(R.id.community);
        roome_no = findViewById(R.id.roome_no);
        salesPrice = findViewById(R.id.salesPrice);
        bldFloors = findViewById(R.id.bldFloors);
        bldFloors_sum = findViewById(R.id.bldFloors_sum);
        areay = findViewById(R.id.areay);
        district = findViewById(R.id.district);
        bidType = findViewById(R.id.bidType);
        roomType = findViewById(R.id.roomType);
        decoration = findViewById(R.id.decoration);
        direction = findViewById(R.id.direction);
        propeerty = findViewById(R.id.propeerty);
        status = findViewById(R.id.status);
        phoneB_anut = findViewById(R.id.phoneB_anut);
        phoneC_anut = findViewById(R.id.phoneC_anut);
        phoneB_FG = findViewById(R.id.phoneB_FG);
        roomPics = findViewById(R.id.roomPics);
        myscrollView = findViewById(R.id.myscrollView);
        addClickListener(
                R.id.district_anut,
                R.id.bidType_anut,
                R.id.roomType_anut,
                R.id.direction_anut);
        addClickListener(
                R.id.propeerty_anut,
                R.id.status_anut,
                R.id.decoration_anut,
                R.id.roomPics_anut);
        regisiterDict(DICT_HAS_KEY, new String[]{"有", "无"}, new int[]{R.id.beHasKey, R.id.notHasKey});
        regisiterDict(DICT_ONE_AGENT, new String[]{"是", "否"}, new int[]{R.id.oneAgentYse, R.id.oneAgentNo});
        // Submit and add-phone handlers are wired last, after every view they touch has been
        // looked up.
        initClicklener();

    }
    private void initClicklener(){
        // Sends the save button to the create or edit path chosen by formAction; any other action
        // does nothing.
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
        // Reveals the phone rows one at a time. The first click shows row B and its divider. The
        // next shows row C and hides the button, which caps the form at three numbers.
        addClickEvent(R.id.addPhone, new BaseBackAppActivity.ViewClickEvent() {
            @Override
            public void onClick(int viewId) {
                if (!isVisible(R.id.phoneB_anut)) {
                    toggleViewByContent(true, R.id.phoneB_anut, R.id.phoneB_FG);
                } else if (!isVisible(R.id.phoneC_anut)) {
                    toggleViewByContent(true, R.id.phoneC_anut);
                    toggleViewByContent(false, R.id.addPhone);
                }
            }
        });
    }
    @Override
    protected void renderData() {
        setRightBtnText(R.string.title_save);
        customerID = getIntent().getLongExtra("customerID", -1);
        formAction = getIntent().getStringExtra("action");
        supplyId = getIntent().getLongExtra("supplyId", -1);
        photoFileList=new ArrayList<>();
        mycahe=MyCache.get(this);
        switch (formAction) {
            case "create" :
                getNavTitleView().setText(R.string.addTransSupply);
                initCreateForm();
                break;
            case "edit" :
                getNavTitleView().setText(R.string.editTransSupply);
                initEditForm();
                break;
        }
        // Photos scroll in a single horizontal row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        roomPics.setLayoutManager(layoutManager);
        // Starts the location service with isGPS set to 1; the district field is then filled by
        // onMessageEvent when a DistrictDataUpdateEvent arrives.
        Intent getDicity=new Intent(this,LocationBusinessService.class);
        getDicity.putExtra("isGPS",1);
        startService(getDicity);
    }
    private void recycleClick(){
            // The delete handler is bound to the cancel icon only after the item itself has been
            // clicked. It drops the entry that the item shows when the icon is tapped from
            // photoFileList and redraws; the file on disk is left in place.
            adapter.setItemClickListener(new RecyclePhotoAdapter.MyItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    ImageView cancel_photo = view.findViewById(R.id.cancel_photo);
                    cancel_photo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The index is looked up from the tapped view at the moment of
                            // deletion, not taken from the captured position. This keeps it
                            // matching the list after earlier removals have shifted the items.
                            photoFileList.remove(roomPics.getChildAdapterPosition(view));
                            adapter.updataUI(photoFileList);
                        }
                    });
                }
            });
    }

    /**
     * Sets up an empty form: the extra phone rows are hidden, both radio groups are set to their
     * negative option, district is blank, and every picker field gets the first entry of its
     * dictionary.
     */
    private void initCreateForm() {
        phoneB_FG.setVisibility(View.GONE);
        phoneB_anut.setVisibility(View.GONE);
        phoneC_anut.setVisibility(View.GONE);
        setDictValue(DICT_HAS_KEY, "无");
        setDictValue(DICT_ONE_AGENT, "否");
        setViewValue(R.id.district,"");
        setTextViewValueOfDefaultDict(R.id.bidType, "bldType", 0);
        // The room-type dictionary is keyed by the building-type text, so this must run after
        // bidType has been set on the line above. For example, building type "X" reads dictionary
        // "roomType:X".
        setTextViewValueOfDefaultDict(R.id.roomType, "roomType:" + bidType.getText().toString(), 0);
        setTextViewValueOfDefaultDict(R.id.decoration, "roomDecoration", 0);
        setTextViewValueOfDefaultDict(R.id.direction, "roomDirection", 0);
        setTextViewValueOfDefaultDict(R.id.propeerty, "card", 0);
        setTextViewValueOfDefaultDict(R.id.status, "transDemand", 0);

    }
    private void initEditForm() {
        // Customer fields are filled before the phone rows are toggled, because the toggles pass
        // the loaded field text to toggleViewByContent.
        Customer customer = DbUtil.get(this, Customer.class, customerID);
        if (customer != null) {
            setViewValue(R.id.phoneA, customer.getPhoneA());
            setViewValue(R.id.phoneB, customer.getPhoneB());
            setViewValue(R.id.phoneC, customer.getPhoneC());
            setViewValue(R.id.name, customer.getName());
        }
        toggleViewByContent(getTextValue(R.id.phoneB), R.id.phoneB_anut, R.id.phoneB_FG);
        toggleViewByContent(getTextValue(R.id.phoneC), R.id.phoneC_anut);
        // The add-phone button stays visible only while the third number is empty, the same end
        // state the add-phone handler reaches.
        toggleViewByContent(StringUtil.isNullOrEmpty(getTextValue(R.id.phoneC)), R.id.addPhone);
        TransSupply transSupply = DbUtil.get(this, TransSupply.class, supplyId);

        // If the record is missing, only a toast is shown; the fields keep their layout defaults
        // and no photos are loaded.
        if (transSupply == null) {
            ToastUtil.centered(this, "读取数据错误");
        } else {
            String distrti=transSupply.getDistrict();
            // The "请选择" placeholder and an empty value both show as a blank district, matching how
            // onMessageEvent decides whether to autofill it.
            if(StringUtil.isNullOrEmpty(distrti) || distrti.equals("请选择")){
                setViewValue(R.id.district, "");
            }else{
                setViewValue(R.id.district, distrti);
            }
            setViewValue(R.id.community, transSupply.getCommunity());
            setViewValue(R.id.bidType, transSupply.getBidType());
            setViewValue(R.id.roomType, transSupply.getRoomType());
            setViewValue(R.id.decoration, transSupply.getDecoration());
            setViewValue(R.id.direction, transSupply.getDirection());
            setViewValue(R.id.status, transSupply.getStatus());
            setViewValue(R.id.remark, transSupply.getRemark());
            setViewValue(R.id.propeerty, transSupply.getCard());
            setViewValue(R.id.roome_no, transSupply.getRoomNo());
            setViewValue(R.id.salesMinPrice,transSupply.getSalesMinPrice());
            setViewValue(R.id.salesPrice,transSupply.getSalesPrice());
            setViewValue(R.id.areay,transSupply.getArea());
            // Stored as "floor/total". "5/18" fills both fields. "/18" splits to ["", "18"] and
            // fills only the total. Trailing empties are kept, so "5/" fills only the floor and
            // "/" neither field.
            String bidfloor=transSupply.getBldFloors();
            if(!StringUtil.isNullOrEmpty(bidfloor)) {
                String[] bidfloors = bidfloor.split("/", -1);
                if(bidfloors!=null && bidfloors.length>1) {
                    if(StringUtil.hasContent(bidfloors[0])) {
                        setViewValue(R.id.bldFloors, bidfloors[0]);
                    }
                    if(StringUtil.hasContent(bidfloors[1])){
                        setViewValue(R.id.bldFloors_sum, bidfloors[1]);
                    }
                }
            }
            // Stored photo names are relative and are resolved against FileUtil.getPhotoDir();
            // blank entries in the ";"-separated list are skipped.
            final String photoDir = FileUtil.getPhotoDir();
            String roomPicsStr = transSupply.getRoomPics();
            if(StringUtil.hasContent(roomPicsStr)) {
                String[] photoArr = StringUtil.split(roomPicsStr, ";");

                for (String str : photoArr) {
                    if (StringUtil.hasContent(str)) {
                        photoFileList.add(new File(photoDir, str));
                    }
                }
            }
            // Builds the adapter only when at least one photo was found; otherwise the strip stays
            // without an adapter until a photo is added.
            initData(photoFileList);
            // Turns the stored booleans back into the radio labels registered in initView.
            setDictValue(DICT_HAS_KEY, BooleanUtil.toHaveOrNone(transSupply.isHasKey()));
            setDictValue(DICT_ONE_AGENT, BooleanUtil.toYesOrNo(transSupply.isOneAgent()));

        }
    }


    @Override
    protected boolean isUseEventBus() { return true; }
    @Override
    protected void bindClick(View v) {
        switch (v.getId()) {
            case R.id.district_anut :
                String distronc=district.getText().toString();
                // The create form sets district to "", so this picker stays closed until the
                // location event or stored data has filled the field.
                if(StringUtil.isNullOrEmpty(distronc)){
                    ToastUtil.centered(this,"未读取到参数");
                    return;
                }
                CityFSO fso=App.getCity();
                List<String>cityList=fso.getCityList();
                if(cityList!=null&&cityList.size()>=1){
                    String decont=mycahe.getAsString("district:"+cityList.get(0));
                    String[]decontArr = StringUtil.split(decont, ";");
                    if(decontArr.length<1){
                        ToastUtil.centered(this,"未读取到参数");
                        return;
                    }
                    onOptionPicker(district, decontArr);
                }else{
                    ToastUtil.centered(this,"未读取到参数");
                }
                break;
            case R.id.bidType_anut:
                String[] decontArr = App.getDictOfStringArray("bldType");
                if(decontArr.length<1){
                    ToastUtil.centered(this,"未读取到参数");
                    return;
                }
                onOptionPicker(bidType, decontArr);
                break;
            case R.id.roomType_anut:
                // Room-type options depend on the building type currently shown, so they change
                // whenever bidType changes.
                decontArr = App.getDictOfStringArray("roomType:"+getTextValue(R.id.bidType));
                if(decontArr.length<1){
                    ToastUtil.centered(this,"未读取到参数");
                    return;
                }
                onOptionPicker(roomType, decontArr);
                break;

            case R.id.decoration_anut:
                decontArr = App.getDictOfStringArray("roomDecoration");
                if(decontArr.length<1){
                    ToastUtil.centered(this,"未读取到参数");
                    return;
                }
                onOptionPicker(decoration, decontArr);
                break;
            case R.id.direction_anut:
                decontArr = App.getDictOfStringArray("roomDirection");
                if(decontArr.length<1){
                    ToastUtil.centered(this,"未读取到参数");
                    return;
                }
                onOptionPicker(direction, decontArr);
                break;
            case R.id.status_anut:
                decontArr = App.getDictOfStringArray("transDemand");
                if(decontArr.length<1){
                    ToastUtil.centered(this,"未读取到参数");
                    return;
                }
                onOptionPicker(status, decontArr);
                break;
            case R.id.roomPics_anut :
                // Opens the camera-or-gallery chooser instead of a picker.
                showDialng();
                break;
            case R.id.propeerty_anut:
                decontArr = App.getDictOfStringArray("card");
                if(decontArr.length<1){
                    ToastUtil.centered(this,"未读取到参数");
                    return;
                }
                onOptionPicker(propeerty, decontArr);
                break;
        }

    }
    /**
     * On an empty list, nothing happens. The first non-empty list creates the adapter and
     * registers the delete handler once. Later calls only refresh it with the same list object.
     */
    private void initData(List<File> list) {
        if (!list.isEmpty()) {
            if (adapter == null) {
                adapter = new RecyclePhotoAdapter(this, list);
                roomPics.setAdapter(adapter);
                recycleClick();

            } else {
                adapter.updataUI(list);
            }
        }
    }

    /**
     * Each phone is rejected only when it has content and fails validation, so empty numbers pass.
     * On rejection the field is cleared, a toast shows, and nothing is saved.
     */
    private void submitCreateForm() {
        String name = cusmName.getText().toString();
        String phonea = phoneA.getText().toString();
        String phoneb = phoneB.getText().toString();
        String phonec = phoneC.getText().toString();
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
        /**
         * 获取客户
         * */
        Customer customer = CustomerModule.findOneOrCreate(getApplicationContext(), name,
                phonea, phoneb, phonec, null, null);

        /**
         * 保存数据
         * */
        TransSupply transSupply = new TransSupply();
        Date nowAt = new Date();
        // A new record gets a fresh id from IdWorker, and the same timestamp is used for its
        // creation and update times.
        transSupply.setId(IdWorker.nextId());
        transSupply.setRoomType(roomType.getText().toString());
        String salesminPrice=salesMinPrice.getText().toString();
        // Empty price and area fields leave the value unset; other text is parsed as a decimal, so
        // "85.5" is stored as 85.5.
        if(StringUtil.hasContent(salesminPrice)) {
            transSupply.setSalesMinPrice(new BigDecimal(salesminPrice));
        }
        String  salesprice=salesPrice.getText().toString();
        if(StringUtil.hasContent(salesprice)) {
            transSupply.setSalesPrice(new BigDecimal(salesprice));
        }
        String area=areay.getText().toString();
        if(StringUtil.hasContent(area)) {
            transSupply.setArea(new BigDecimal(area));
        }
        transSupply.setRemark(remark.getText().toString());
        transSupply.setCommunity(community.getText().toString());
        transSupply.setDirection(direction.getText().toString());
        transSupply.setDecoration(decoration.getText().toString());
        String distri=district.getText().toString();
        // The empty value and the "请选择" placeholder are both stored as null.
        if(StringUtil.isNullOrEmpty(distri) || distri.equals("请选择")){
            transSupply.setDistrict(null);
        }else{
            transSupply.setDistrict(distri);
        }
        transSupply.setCustomerId(customer.getId());
        // customerIds holds only this one customer's id, as a string.
        transSupply.setCustomerIds(""+customer.getId());
        transSupply.setStatus(status.getText().toString());
        transSupply.setCreatedAt(nowAt);
        transSupply.setUpdatedAt(nowAt);
        transSupply.setBidType(bidType.getText().toString());
        transSupply.setCard(propeerty.getText().toString());
        transSupply.setRoomNo(roome_no.getText().toString());
        String bldfloor=bldFloors.getText().toString();
        String	bldfloors_sum=bldFloors_sum.getText().toString();
        // The floor and total are joined as "floor/total", so "5" and "18" give "5/18". Two empty
        // fields give "/", which initEditForm reads back as two empty parts.
        transSupply.setBldFloors(bldfloor+"/"+bldfloors_sum);
        transSupply.setHasKey(BooleanUtil.valueOf(getDictName(DICT_HAS_KEY)));
        transSupply.setOneAgent(BooleanUtil.valueOf(getDictName(DICT_ONE_AGENT)));
        transSupply.setRoomPics(getPhotoPathString());
        // syncState is set to 1 before the write. The sync service is started only after the row
        // is saved and the database is closed.
        transSupply.setSyncState(1);
        YSQLiteDatabase db = new YSQLiteDatabase(this, true);
        db.save(transSupply);
        db.close();
        Intent intent = new Intent(this, TransSupplySyncService.class);
        startService(intent);
        finish();
    }


    /**
     * 编辑
     * */
    private void submitEditForm() {
        String name = cusmName.getText().toString();
        String phonea = phoneA.getText().toString();
        String phoneb = phoneB.getText().toString();
        String phonec = phoneC.getText().toString();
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

        // 更新或者创建客户; a customer created because the record's one is gone is linked below.
        Customer customer = DbUtil.get(this, Customer.class, customerID);
        if (customer != null) {
            CustomerModule.update(getApplicationContext(), customerID, name, phonea, phoneb, phonec, customer.getLevel(), null);
        } else {
            customer = CustomerModule.findOneOrCreate(getApplicationContext(), name, phonea, phoneb, phonec, null, null);
        }

        // 更新求购记录
        YSQLiteDatabase db = new YSQLiteDatabase(this, true);
        // The record is reloaded from the database, so values the form does not show, such as id
        // and creation time, stay as they were.
        final TransSupply transSupply = db.query(TransSupply.class, supplyId);
        // When the record is gone, the database is closed and the method returns without
        // finishing, so the form stays open.
        if (transSupply == null) {
            db.close();
            Log.e("BaseViewActivity", "求购记录 #" + supplyId + " 不存在");
            return;
        }

        Date nowAt = new Date();
        // Unlike the create path, district text is stored exactly as shown, with no mapping of
        // empty text or the placeholder to null.
        transSupply.setSalesMinPrice(getBigDecimalValue(R.id.salesMinPrice));
        transSupply.setSalesPrice(getBigDecimalValue(R.id.salesPrice));
        transSupply.setArea(getBigDecimalValue(R.id.areay));
        transSupply.setRoomType(getTextValue(R.id.roomType));
        transSupply.setBidType(getTextValue(R.id.bidType));
        transSupply.setRemark(getTextValue(R.id.remark));
        transSupply.setCommunity(getTextValue(R.id.community));
        transSupply.setDirection(getTextValue(R.id.direction));
        transSupply.setDecoration(getTextValue(R.id.decoration));
        transSupply.setDistrict(getTextValue(R.id.district));
        transSupply.setStatus(getTextValue(R.id.status));
        transSupply.setUpdatedAt(nowAt);
        transSupply.setCard(getTextValue(R.id.propeerty));
        transSupply.setRoomNo(getTextValue(R.id.roome_no));
        // Builds the same "floor/total" format as the create path.
        transSupply.setBldFloors(StringUtil.concat(getTextValue(R.id.bldFloors),"/",getTextValue(R.id.bldFloors_sum)));
        transSupply.setHasKey(BooleanUtil.valueOf(getDictName(DICT_HAS_KEY)));
        transSupply.setOneAgent(BooleanUtil.valueOf(getDictName(DICT_ONE_AGENT)));
        transSupply.setRoomPics(getPhotoPathString());
        transSupply.setCustomerId(customer.getId());
        transSupply.setCustomerIds(""+customer.getId());
        // Sync state is set by the record's updateSyncState rather than by a fixed value.
        transSupply.updateSyncState();
        db.update(transSupply);
        db.close();
        Intent intent = new Intent(this, TransSupplySyncService.class);
        startService(intent);
        finish();
    }
    /**
     * 显示单选滑轮
     */
    private void onOptionPicker(final TextView showTxt, String[] data) {
        // The activity is captured so the listener can resolve the colour resource.
        final TransSupplyFormActivity activity = this;
        onBaseOptionPicker(showTxt, data, new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // After a pick, the text colour changes to colorGrey7 and the chosen item is
                // shown.
                showTxt.setTextColor(ContextCompat.getColor(activity, R.color.colorGrey7));
                showTxt.setText(item);
                // Any building-type pick, even the same value again, resets the room type. It
                // takes the first entry of the matching "roomType:<type>" dictionary, or the
                // default select text when that dictionary is empty.
                if(showTxt.getId()==R.id.bidType){
                    String dictName="roomType:"+bidType.getText().toString();
                    String[] dictOptions = App.getDictOfStringArray(dictName);
                    if(dictOptions!=null && dictOptions.length>0) {
                        setTextViewValueOfDefaultDict(R.id.roomType, "roomType:" + bidType.getText().toString(), 0);
                    }else{
                       setTextViewValueOfDefaultSelect(R.id.roomType);
                    }
                }
            }
        });
    }
/*******************************图片********************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result clears photoPath, so a cancelled camera shot is never added later; the
        // empty file openCamera created is left on disk.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            ToastUtil.centered(this, "未获取到图片");
            photoPath=null;
            return;
        } else {
            if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
                Uri uripath = null;
                if (data != null && data.getData() != null) {
                    uripath = data.getData();
                }else{
                    // When photoPath is set, getPhotoFile adds that file directly and ignores this
                    // URI, so the URI matters only when photoPath is null.
                    uripath = photoURI;
                }
               getPhotoFile(uripath);
                Log.i("PermissionsDispatcher", "相机");
            } else if (requestCode == PICK_PHOTO_REQUEST_CODE) {
                Uri uripath = null;
                if (data != null && data.getData() != null) {
                    uripath = data.getData();
                    // Gallery picks always use the returned URI, because openMelect cleared
                    // photoPath beforehand.
                    getPhotoFile(uripath);
                } else {
                    ToastUtil.centered(this, "未获取到图片");
                }
                Log.i("PermissionsDispatcher", "图库");
            }
        }
        // The scroll is posted so it runs after the current result has been handled, which brings
        // the photo strip into view. It is queued for both photo request codes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                myscrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
    /**
     * This method has two branches. With a pending camera file, that file is added and photoPath
     * is cleared. Otherwise the URI is copied into the photo folder and then copied again to
     * SAVED_IMAGE_DIR_PATH under the current time in milliseconds plus the original suffix; for
     * example, a ".png" source becomes "<millis>.png". Any failed step shows a toast and adds
     * nothing.
     */
    private void getPhotoFile(Uri uripath){
        String photoFullPath = "";
        if(photoPath==null) {
            if (uripath == null) {
                ToastUtil.centered(this, "获取图片失败");
                return;
            }
            photoFullPath = FileUtil.copyPhotoToPhotoDir(this, uripath);
            if (StringUtil.isNullOrEmpty(photoFullPath)) {
                ToastUtil.centered(this, "获取图片失败");
                return;
            }
            String photoName = System.currentTimeMillis() + FileUtil.getFileSuffixWithDot(photoFullPath);
            String newPhotoPath = SAVED_IMAGE_DIR_PATH + photoName;

            Log.i("uriToStringPath", "获得的图片绝对路径" + photoFullPath);

            // 复制照片到指定目录

            boolean isCopyPhoto = FileUtil.copyFile(photoFullPath, newPhotoPath);
            if (!isCopyPhoto) {
                ToastUtil.centered(this, "操作失败");
                return;
            }
            // Only the file name is saved later, so the full path here matters for display alone.
            photoFileList.add(new File(newPhotoPath));
        }else{
            photoFileList.add(photoPath);
            photoPath=null;
        }
        initData(photoFileList);

    }
    /**
     * 获得图片
     * */
    private String getPhotoPathString() {
        return photoFileList.isEmpty() ? null : LambdaUtil.tranformBy(photoFileList, new LambdaUtil.selector<File, String>() {
            @Override
            public String toObj(File t) {
                return t.getName();
            }
        }, new LambdaUtil.aggregater<String, String>() {
            @Override
            public String toObj(String t, String r) {
                return r == null ? t : StringUtil.concat(r, ";", t);
            }
        });


    }

    /**
     *
     *
     * 选择拍照和相机
     * */
    private void showDialng() {
        // The order of the entries must match onItemClick: position 0 starts the camera and
        // position 1 opens the gallery.
        List<String> list = new ArrayList<>();
        list.add("相机");
        list.add("图库");
        View view = LayoutInflater.from(this).inflate(R.layout.popuppopping, null);
        ListView popup_list = view.findViewById(R.id.popup_list);
        final TextView extend = view.findViewById(R.id.extend);
        TextView select_type = view.findViewById(R.id.select_type);
        select_type.setText(R.string.diolg_title_select);
        // The dialog is built only on the first call; later calls reuse the same instance.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .create();
        }

        PopupperAdapter adapter = new PopupperAdapter(this, list);
        popup_list.setAdapter(adapter);
        extend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    requrtPhont();
                } else if (position == 1) {
                    openMelect();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        // The window is changed after show(), pinning it to the bottom at full width with its
        // content height.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
    }
    /**
     * 照相
     * */
    private void openCamera() {
        // Runs only when external storage is mounted; otherwise nothing happens and no toast is
        // shown. It creates the folder if needed and an empty "<millis>.jpg" file. It remembers
        // that file in photoPath and the matching URI in photoURI before launching the camera.
        String state = Environment.getExternalStorageState();
        String cameraPath = System.currentTimeMillis() + ".jpg";
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定一个拍摄照片保存路径
            File photoFile = new File(SAVED_IMAGE_DIR_PATH);
            if (!photoFile.exists()) {
                photoFile.mkdirs();
            }
            photoPath = new File(photoFile, cameraPath);
            if (!photoPath.exists()) {
                try {
                    photoPath.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.centered(this, "创建文件失败");
                }
            }

            if (photoPath != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上，使用FileProvider获取Uri
                    Log.e("相机权限","系统版本大于7.0");
                    // The authority must match the FileProvider declared for the app, or
                    // getUriForFile throws.
                    photoURI = FileProvider.getUriForFile(this, "sea.sailfish.fileproider", photoPath);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    photoURI = Uri.fromFile(photoPath);
                }
                // 利 用 PutExtra 指定 Uri 路径
                intent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
                startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
            } else {
                ToastUtil.centered(this, "请确认已经插入SD卡");
            }
        }
    }
    private void openMelect() {
        // Clears any leftover camera target so getPhotoFile takes the copy-from-URI branch for the
        // gallery result.
        photoPath=null;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if(requestCode==CAMERA_REQUEST_CODE){
            if(grantResults.length> 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                openCamera();
            }else{
                ToastUtil.centered(this,"请开启相机权限");
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * If the camera permission is missing, it is requested and openCamera runs later from
     * onRequestPermissionsResult. Otherwise the camera opens at once.
     */
    private void requrtPhont() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_REQUEST_CODE);
        } else {
            openCamera();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DistrictDataUpdateEvent event) {

        String districtValue = district.getText().toString();
        if(StringUtil.isNullOrEmpty(districtValue) || districtValue.equals("请选择")) {
            setViewValue(R.id.district, App.getCity().getCurDistrict());
        }
    }

}
