/*
 * Lets the user create or edit a lease supply record and the contact details of the customer who
 * owns it, saving both to the local database and then starting a sync service. renderData reads
 * the "action", "customerID" and "supplyId" extras and fills the form either with defaults or from
 * the stored records. Taps on picker rows load option lists from dictionaries or the cache, and
 * chosen photos from the camera or gallery collect in photoFileList, which a horizontal
 * RecyclerView shows. On submit the phone numbers are checked, a customer is found, created or
 * updated, and the record is written with its photos kept as semicolon-joined file names. A
 * DistrictDataUpdateEvent delivered on the main thread fills the district only while the user has
 * not chosen one.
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
import sea.sailfish.activity.common.BaseFormActivity;
import sea.sailfish.adapter.PopupperAdapter;
import sea.sailfish.adapter.common.RecyclePhotoAdapter;
import sea.sailfish.app.App;
import sea.sailfish.db.DbUtil;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.LeaseSupply;
import sea.sailfish.model.eventbean.DistrictDataUpdateEvent;
import sea.sailfish.model.fso.CityFSO;
import sea.sailfish.module.house.CustomerModule;
import sea.sailfish.service.base.LocationBusinessService;
import sea.sailfish.service.house.LeaseSupplySyncService;
import sea.sailfish.utils.BooleanUtil;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.IdWorker;
import sea.sailfish.utils.LambdaUtil;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.PhoneNoUtil;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;

public class LeaseSupplyFormActivity extends BaseFormActivity {
    /**
     * Computed once when the class loads. getPhotoFile appends a file name straight onto this
     * string, while openCamera treats it as a directory and creates it if it is missing.
     */
    public static String SAVED_IMAGE_DIR_PATH = FileUtil.getPhotoDir();
    /**
     * Built with this activity as its context. renderData switches it to horizontal before
     * attaching it to roomPics.
     */
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    /**
     * Set in renderData. bindClick reads the district list from it under the key "district:"
     * followed by the first city name.
     */
    private MyCache mycahe;
    /**
     * Ordered photo files for the record. getPhotoFile appends to it, the delete icon removes from
     * it, and initEditForm loads it from the stored names. The adapter is given this same list
     * object, and on save getPhotoPathString turns it into the stored name string.
     */
    private List<File> photoFileList = new ArrayList<>();
    /**
     * Stays null until initData first receives a non-empty list, so a record with no photos has no
     * adapter and no delete listener.
     */
    private RecyclePhotoAdapter adapter;
    private EditText cusmName, phoneA, phoneB, phoneC, salesMinPrice, remark, community, roome_no, salesPrice, bldFloors, bldFloors_sum, areay;
    private TextView district, status, bidType, roomType, decoration, direction, paymentMent;
    private ScrollView myscrollView;
    private RecyclerView roomPics;
    /**
     * Divider shown together with the second phone row, both by the add-phone button and in the
     * edit form.
     */
    private View phoneB_FG;
    private RelativeLayout phoneB_anut, phoneC_anut;
    /**
     * Tags the camera capture started in openCamera; the gallery pick started in openMelect uses
     * PICK_PHOTO_REQUEST_CODE.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 0x234;
    /**
     * Ties the CAMERA permission request in requrtPhont to its answer in
     * onRequestPermissionsResult.
     */
    private final int CAMERA_REQUEST_CODE = 0x345;
    /**
     * Built on the first showDialng call and reused on later calls.
     */
    private Dialog dialog;
    private static final int PICK_PHOTO_REQUEST_CODE = 0x356;
    /**
     * When this is non-null, getPhotoFile adds it to the list as it is, without copying from a
     * URI, and then clears it. Any result other than RESULT_OK also clears it.
     */
    private File photoPath;
    /**
     * The output URI handed to the camera in openCamera. onActivityResult falls back to it when
     * the camera's result carries no data URI.
     */
    private Uri photoURI;

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_form_lease_supply;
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
        paymentMent = findViewById(R.id.paymentMent);
        status = findViewById(R.id.status);
        phoneB_anut = findViewById(R.id.phoneB_anut);
        phoneC_anut = findViewById(R.id.phoneC_anut);
        roomPics = findViewById(R.id.roomPics);
        myscrollView = findViewById(R.id.mysc);
        phoneB_FG = findViewById(R.id.phoneB_FG);

        // These ids, along with the ones on the next line, are the cases bindClick switches on to
        // open pickers or the photo dialog.
        addClickListener(new int[]{R.id.district_anut, R.id.bidType_anut,
                R.id.roomType_anut, R.id.direction_anut});
        addClickListener(new int[]{R.id.status_anut, R.id.decoration_anut, R.id.roomPics_anut, R.id.paymentMent_anut});
        // Each dictionary key pairs its labels with radio views in the same order. setDictValue
        // and getDictName later use these same label strings, for example "有" or "无" for
        // DICT_HAS_KEY.
        regisiterDict(DICT_LEASE_STYLE, new String[]{"整租", "合租"}, new int[]{R.id.wholeRent, R.id.jointRent});
        regisiterDict(DICT_HAS_KEY, new String[]{"有", "无"}, new int[]{R.id.beHasKey, R.id.notHasKey});
        regisiterDict(DICT_ONE_AGENT, new String[]{"是", "否"}, new int[]{R.id.oneAgentYse, R.id.oneAgentNo});
        initClicklener();
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    private void initClicklener() {
        // 提交按钮
        addSubmitEvent(new ViewClickEvent() {
            @Override
            public void onClick(int viewId) {
                switch (formAction) {
                    case "create": submitCreateForm(); break;
                    case "edit": submitEditForm(); break;
                }
            }
        });
        // Shows the extra phone rows one per tap. The first tap reveals the second row and its
        // divider. The second tap reveals the third row and hides this button, because no further
        // row exists.
        addClickEvent(R.id.addPhone, new ViewClickEvent() {
            @Override
            public void onClick(int viewId) {
                if(!isVisible(R.id.phoneB_anut)) {
                    toggleViewByContent(true, new int[]{R.id.phoneB_anut, R.id.phoneB_FG});
                } else if (!isVisible(R.id.phoneC_anut)) {
                    toggleViewByContent(true, new int[]{R.id.phoneC_anut});
                    toggleViewByContent(false, new int[]{R.id.addPhone});
                }
            }
        });
    }

    private void recycleClick() {
        // The delete icon only gets a listener after its item has been tapped once. It removes the
        // photo that the item shows when the icon is tapped, since deletes in between move items.
        adapter.setItemClickListener(new RecyclePhotoAdapter.MyItemClickListener() {
            // 点击条目后，其删除按钮可移除该图片
            @Override
            public void onItemClick(View view, final int position) {
                ImageView cancel_photo = view.findViewById(R.id.cancel_photo);
                cancel_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position comes from the RecyclerView when the icon is tapped, not
                        // from the captured position. The list shrinks in place and the adapter
                        // gets the list back to redraw.
                        photoFileList.remove(roomPics.getChildAdapterPosition(view));
                        adapter.updataUI(photoFileList);
                    }
                });
            }
        });


    }

    @Override
    protected void renderData() {
        setRightBtnText(R.string.title_save);
        // Both ids default to -1 when their extra is missing. initEditForm then looks up that id
        // and, for the record, shows the read-error toast when nothing is found.
        customerID = getIntent().getLongExtra("customerID", -1);
        formAction = getIntent().getStringExtra("action");
        supplyId = getIntent().getLongExtra("supplyId", -1);
        mycahe = MyCache.get(this);
        // formAction must be read before this switch. An unknown action leaves the title and
        // fields as the layout defines them.
        switch (formAction) {
            case "create":
                getNavTitleView().setText(R.string.addLeaseSupply);
                initCreateForm();
                break;
            case "edit":
                getNavTitleView().setText(R.string.editLeaseSupply);
                initEditForm();
                break;
        }
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        roomPics.setLayoutManager(layoutManager);
        // Starts the location service with isGPS set to 1 on every create and edit. The district
        // may later be filled through onMessageEvent.
        Intent getDicity = new Intent(this, LocationBusinessService.class);
        getDicity.putExtra("isGPS", 1);
        startService(getDicity);
    }

    /**
     * Creates the adapter and its item listener once, then only refreshes the data. An empty list
     * is ignored here, so deleting the last photo goes through adapter.updataUI directly. For
     * example, loading "a.jpg;b.jpg" in edit mode creates the adapter with two items.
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
     * Holds "create" or "edit" from the intent and selects both the form setup and the submit
     * path.
     */
    private String formAction = null;
    private void initCreateForm() {
        // A new record starts with only the first phone row visible. The add-phone button reveals
        // the others.
        phoneB_FG.setVisibility(View.GONE);
        phoneB_anut.setVisibility(View.GONE);
        phoneC_anut.setVisibility(View.GONE);
        setDictValue(DICT_HAS_KEY, "无");
        setDictValue(DICT_LEASE_STYLE, "整租");
        setDictValue(DICT_ONE_AGENT, "否");
        setViewValue(R.id.district, "");
        // The building type must be set before the room type, because the room type's dictionary
        // key is built from the building type text just set, e.g. "roomType:" followed by that
        // text.
        setTextViewValueOfDefaultDict(R.id.bidType, "bldType", 0);
        setTextViewValueOfDefaultDict(R.id.roomType, "roomType:" + bidType.getText().toString(), 0);
        setTextViewValueOfDefaultDict(R.id.decoration, "roomDecoration", 0);
        setTextViewValueOfDefaultDict(R.id.direction, "roomDirection", 0);
        // The payment default is a fixed string and matches the first entry of the payment
        // picker's list in bindClick.
        setTextValue(R.id.paymentMent, "季付");
        setTextViewValueOfDefaultDict(R.id.status, "transDemand", 0);
    }

    /**
     * Read from the intent in renderData with -1 as the default. Edit mode uses both to load rows,
     * and create mode ignores them.
     */
    private long customerID, supplyId;

    private void initEditForm() {
        // Customer fields are filled first, so the phone rows below can be shown or hidden
        // according to the text just loaded.
        Customer customer = DbUtil.get(this, Customer.class, customerID);
        if (customer != null) {
            setViewValue(R.id.phoneA, customer.getPhoneA());
            setViewValue(R.id.phoneB, customer.getPhoneB());
            setViewValue(R.id.phoneC, customer.getPhoneC());
            setViewValue(R.id.name, customer.getName());
        }
        toggleViewByContent(getTextValue(R.id.phoneB), new int[]{R.id.phoneB_anut, R.id.phoneB_FG});
        toggleViewByContent(getTextValue(R.id.phoneC), new int[]{R.id.phoneC_anut});
        // The add button is shown only while the third phone is empty, matching the state the
        // add-phone handler ends in once every row is used.
        toggleViewByContent(StringUtil.isNullOrEmpty(getTextValue(R.id.phoneC)), new int[]{R.id.addPhone});
        LeaseSupply leaseSupply = DbUtil.get(this, LeaseSupply.class, supplyId);
        // A missing record leaves the form holding only the customer fields, and submitEditForm
        // then logs instead of saving.
        if (leaseSupply == null) {
            ToastUtil.centered(this, "读取数据错误");
        } else {
            String distrti = leaseSupply.getDistrict();
            // Empty text and the "请选择" placeholder are both shown as an empty district, as in
            // submitCreateForm.
            if (!StringUtil.isNullOrEmpty(distrti) && !distrti.equals("请选择")) {
                setViewValue(R.id.district, distrti);
            } else {
                setViewValue(R.id.district, "");
            }
            setViewValue(R.id.community, leaseSupply.getCommunity());
            setViewValue(R.id.bidType, leaseSupply.getBidType());
            setViewValue(R.id.roomType, leaseSupply.getRoomType());
            setViewValue(R.id.decoration, leaseSupply.getDecoration());
            setViewValue(R.id.direction, leaseSupply.getDirection());
            setViewValue(R.id.status, leaseSupply.getStatus());
            setViewValue(R.id.remark, leaseSupply.getRemark());
            setViewValue(R.id.paymentMent, leaseSupply.getPayStyle());
            setViewValue(R.id.roome_no, leaseSupply.getRoomNo());
            setViewValue(R.id.salesMinPrice, leaseSupply.getSalesMinPrice());
            setViewValue(R.id.salesPrice, leaseSupply.getSalesPrice());
            setViewValue(R.id.areay, leaseSupply.getArea());
            // Floors are stored as "floor/total". The split keeps empty pieces, so "5/18"
            // restores both fields, "/18" only the total, "5/" only the floor, and "/" neither.
            String bidfloor = leaseSupply.getBldFloors();
            if (!StringUtil.isNullOrEmpty(bidfloor)) {
                String[] bidfloors = bidfloor.split("/", -1);
                if (bidfloors != null && bidfloors.length > 1) {
                    if (StringUtil.hasContent(bidfloors[0])) {
                        setViewValue(R.id.bldFloors, bidfloors[0]);
                    }
                    if (StringUtil.hasContent(bidfloors[1])) {
                        setViewValue(R.id.bldFloors_sum, bidfloors[1]);
                    }
                }
            }
            // Only file names are stored. Each one is resolved against the photo directory, and
            // empty pieces are skipped, so "a.jpg;;b.jpg" yields two files.
            String photoDir = FileUtil.getPhotoDir();
            String roomPicsStr = leaseSupply.getRoomPics();
            if (StringUtil.hasContent(roomPicsStr)) {
                String[] photoArr = StringUtil.split(roomPicsStr, ";");
                for (String str : photoArr) {
                    if (StringUtil.hasContent(str)) {
                        photoFileList.add(new File(photoDir, str));
                    }
                }
            }
            initData(photoFileList);
            // The stored booleans are mapped back to the same labels registered in initView, so
            // the right radio view is selected.
            setDictValue(DICT_HAS_KEY, leaseSupply.isHasKey() ? "有" : "无");
            setDictValue(DICT_LEASE_STYLE, leaseSupply.getLeaseStyle());
            setDictValue(DICT_ONE_AGENT, leaseSupply.isOneAgent() ? "是" : "否");
        }
    }

    /**
     * Keys tying initView's radio groups to setDictValue and getDictName. The values are only
     * identifiers.
     */
    public static final String DICT_HAS_KEY = "haskey";
    public static final String DICT_LEASE_STYLE = "leaseStyle";
    public static final String DICT_ONE_AGENT = "oneagent";

    @Override
    protected void bindClick(View v) {
        switch (v.getId()) {
            case R.id.district_anut:
                // The district picker opens only when the field already has text. After
                // initCreateForm sets it to "", each tap shows the toast until onMessageEvent
                // fills in a district.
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
                // Options come from the cache entry for the first city, split on ";". For example,
                // a cached "A;B" offers two choices.
                String[] decontArr = StringUtil.split(mycahe.getAsString("district:" + cityList.get(0)), ";");
                if (decontArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                onOptionPicker(district, decontArr);
                break;
            case R.id.bidType_anut:
                decontArr = App.getDictOfStringArray("bldType");
                if (decontArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                onOptionPicker(bidType, decontArr);
                break;
            case R.id.roomType_anut:
                // Room type options depend on the building type currently shown, so picking a new
                // building type changes this list.
                decontArr = App.getDictOfStringArray("roomType:" + getTextValue(R.id.bidType));
                if (decontArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                onOptionPicker(roomType, decontArr);
                break;
            case R.id.decoration_anut:
                decontArr = App.getDictOfStringArray("roomDecoration");
                if (decontArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                onOptionPicker(decoration, decontArr);
                break;
            case R.id.direction_anut:
                decontArr = App.getDictOfStringArray("roomDirection");
                if (decontArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                onOptionPicker(direction, decontArr);
                break;
            case R.id.status_anut:
                decontArr = App.getDictOfStringArray("transDemand");
                if (decontArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                onOptionPicker(status, decontArr);
                break;
            case R.id.paymentMent_anut:
                decontArr = new String[]{"季付", "半年付", "年付", "月付"};
                if (decontArr.length < 1) {
                    ToastUtil.centered(this, "未读取到参数");
                    return;
                }
                onOptionPicker(paymentMent, decontArr);
                break;
            case R.id.roomPics_anut:
                // 选择相机或者图库方式显示
                showDialng();
                break;
            default:
                break;
        }
    }

    private void submitCreateForm() {
        String name = cusmName.getText().toString();
        String phonea = phoneA.getText().toString();
        String phoneb = phoneB.getText().toString();
        String phonec = phoneC.getText().toString();
        // A number is rejected only when it is non-empty and invalid, so blank phones pass. The
        // first bad number is cleared with a toast, and nothing is saved on that tap.
        if (!PhoneNoUtil.isValid(phonea) && StringUtil.hasContent(phonea)) {
            ToastUtil.centered(this, "请输入正确的号码");
            phoneA.setText("");
        } else if (!PhoneNoUtil.isValid(phoneb) && StringUtil.hasContent(phoneb)) {
            ToastUtil.centered(this, "请输入正确的号码");
            phoneB.setText("");
        } else if (!PhoneNoUtil.isValid(phonec) && StringUtil.hasContent(phonec)) {
            ToastUtil.centered(this, "请输入正确的号码");
            phoneC.setText("");
        } else {
            // Unlike edit mode, create always goes through findOneOrCreate, passing null for the
            // last two arguments.
            Customer customer =
                    CustomerModule.findOneOrCreate(getApplicationContext(), name, phonea, phoneb, phonec, null, null);
            LeaseSupply leaseSupply = new LeaseSupply();
            Date nowAt = new Date();
            leaseSupply.setId(IdWorker.nextId());
            leaseSupply.setRoomType(roomType.getText().toString());
            String salesminPrice = salesMinPrice.getText().toString();
            if (StringUtil.hasContent(salesminPrice)) {
                // new BigDecimal throws NumberFormatException on text that is not a plain decimal,
                // e.g. "12.5" parses and "12,5" does not. Empty fields are skipped and stay unset.
                leaseSupply.setSalesMinPrice(new BigDecimal(salesminPrice));
            }
            String salesprice = salesPrice.getText().toString();
            if (StringUtil.hasContent(salesprice)) {
                leaseSupply.setSalesPrice(new BigDecimal(salesprice));
            }
            String area = areay.getText().toString();
            if (StringUtil.hasContent(area)) {
                leaseSupply.setArea(new BigDecimal(area));
            }
            leaseSupply.setRemark(remark.getText().toString());
            leaseSupply.setCommunity(community.getText().toString());
            leaseSupply.setDirection(direction.getText().toString());
            leaseSupply.setDecoration(decoration.getText().toString());
            // Empty text and the "请选择" placeholder are both stored as a null district.
            String distri = district.getText().toString();
            if (!StringUtil.isNullOrEmpty(distri) && !distri.equals("请选择")) {
                leaseSupply.setDistrict(distri);
            } else {
                leaseSupply.setDistrict(null);
            }
            leaseSupply.setCustomerId(customer.getId());
            // The single customer id is also written as a string into the customer ids field, e.g.
            // id 42 becomes "42".
            leaseSupply.setCustomerIds("" + customer.getId());
            leaseSupply.setStatus(status.getText().toString());
            leaseSupply.setCreatedAt(nowAt);
            leaseSupply.setUpdatedAt(nowAt);
            leaseSupply.setBidType(bidType.getText().toString());
            leaseSupply.setPayStyle(paymentMent.getText().toString());
            leaseSupply.setRoomNo(roome_no.getText().toString());
            String bldfloor = bldFloors.getText().toString();
            String bldfloors_sum = bldFloors_sum.getText().toString();
            // Always stored as "floor/total", even with both parts empty ("/"), and initEditForm
            // reads that back as two empty fields.
            leaseSupply.setBldFloors(bldfloor + "/" + bldfloors_sum);
            leaseSupply.setHasKey(BooleanUtil.valueOf(getDictName(DICT_HAS_KEY)));
            leaseSupply.setOneAgent(BooleanUtil.valueOf(getDictName(DICT_ONE_AGENT)));
            leaseSupply.setLeaseStyle(getDictName(DICT_LEASE_STYLE));
            // Null when no photo was added, otherwise the file names joined by ";".
            leaseSupply.setRoomPics(getPhotoPathString());
            // A new record gets the literal sync state 1, while edit mode leaves the value to
            // updateSyncState.
            leaseSupply.setSyncState(1);
            // The row is written and the database closed before the sync service starts and the
            // screen finishes.
            YSQLiteDatabase db = new YSQLiteDatabase(this, true);
            db.save(leaseSupply);
            db.close();
            // 使用服务同步
            Intent intent = new Intent(this, LeaseSupplySyncService.class);
            startService(intent);
            finish();
        }
    }

    /**
     * 保存
     */
    private void submitEditForm() {
        // Uses the same phone checks as create mode, so a bad number clears its field and stops
        // the save.
        String name = cusmName.getText().toString();
        String phonea = phoneA.getText().toString();
        String phoneb = phoneB.getText().toString();
        String phonec = phoneC.getText().toString();
        if (!PhoneNoUtil.isValid(phonea) && StringUtil.hasContent(phonea)) {
            ToastUtil.centered(this, "请输入正确的号码");
            phoneA.setText("");
        } else if (!PhoneNoUtil.isValid(phoneb) && StringUtil.hasContent(phoneb)) {
            ToastUtil.centered(this, "请输入正确的号码");
            phoneB.setText("");
        } else if (!PhoneNoUtil.isValid(phonec) && StringUtil.hasContent(phonec)) {
            ToastUtil.centered(this, "请输入正确的号码");
            phoneC.setText("");
        } else {
            // An existing customer keeps its level while its name and phones are replaced. If the
            // record's customer is gone, the one found or created here is linked to it below.
            Customer customer = DbUtil.get(this, Customer.class, customerID);
            if (customer != null) {
                CustomerModule.update(getApplicationContext(), customerID, name, phonea, phoneb, phonec,
                        customer.getLevel(), null);
            } else {
                customer = CustomerModule.findOneOrCreate(getApplicationContext(), name, phonea, phoneb, phonec, null, null);
            }
            // The record is read again here rather than reusing what initEditForm loaded, so the
            // update starts from the stored row.
            YSQLiteDatabase db = new YSQLiteDatabase(this, true);

            LeaseSupply leaseSupply = db.query(LeaseSupply.class, supplyId);
            // When the row is gone, the database is closed, a log line is written, and the screen
            // stays open without syncing.
            if (leaseSupply == null) {
                db.close();
                Log.e("BaseViewActivity", "求购记录 #" + supplyId + " 不存在");
            } else {
                Date nowAt = new Date();
                leaseSupply.setRoomType(getTextValue(R.id.roomType));
                leaseSupply.setSalesMinPrice(getBigDecimalValue(R.id.salesMinPrice));
                leaseSupply.setSalesPrice(getBigDecimalValue(R.id.salesPrice));
                leaseSupply.setArea(getBigDecimalValue(R.id.areay));
                leaseSupply.setBidType(getTextValue(R.id.bidType));
                leaseSupply.setRemark(getTextValue(R.id.remark));
                leaseSupply.setCommunity(getTextValue(R.id.community));
                leaseSupply.setDirection(getTextValue(R.id.direction));
                leaseSupply.setDecoration(getTextValue(R.id.decoration));
                // The district is written as shown, including an empty value, whereas create mode
                // maps empty or placeholder text to null.
                leaseSupply.setDistrict(getTextValue(R.id.district));
                leaseSupply.setStatus(getTextValue(R.id.status));
                leaseSupply.setLeaseStyle(getDictName(DICT_LEASE_STYLE));
                leaseSupply.setUpdatedAt(nowAt);
                leaseSupply.updateSyncState();
                leaseSupply.setPayStyle(getTextValue(R.id.paymentMent));
                leaseSupply.setRoomNo(getTextValue(R.id.roome_no));
                // Uses the same "floor/total" layout that initEditForm splits.
                leaseSupply.setBldFloors(StringUtil.concat(getTextValue(R.id.bldFloors), "/", getTextValue(R.id.bldFloors_sum)));
                leaseSupply.setHasKey(BooleanUtil.valueOf(getDictName(DICT_HAS_KEY)));
                leaseSupply.setOneAgent(BooleanUtil.valueOf(getDictName(DICT_ONE_AGENT)));
                leaseSupply.setLeaseStyle(getDictName(DICT_LEASE_STYLE));
                leaseSupply.setRoomPics(getPhotoPathString());
                // This is the customer resolved above, either the updated existing one or the one
                // found or created, so the record always points to a present customer.
                leaseSupply.setCustomerId(customer.getId());
                leaseSupply.setCustomerIds("" + customer.getId());
                db.update(leaseSupply);
                db.close();
                // 使用服务同步
                Intent intent = new Intent(this, LeaseSupplySyncService.class);
                startService(intent);
                finish();
            }
        }
    }

    private String getPhotoPathString() {
        // For an empty list this returns null, not an empty string. Otherwise each file is mapped
        // to its name, and the aggregator starts from a null result: the first name stands alone
        // and each later one follows a ";", e.g. [a.jpg, b.jpg] gives "a.jpg;b.jpg".
        return photoFileList.isEmpty() ? null :
                LambdaUtil.tranformBy(photoFileList, new LambdaUtil.selector<File, String>() {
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

    private void onOptionPicker(final TextView showTxt, String[] data) {

        final LeaseSupplyFormActivity activity = this;
        onBaseOptionPicker(showTxt, data, new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                // The grey color is applied on every pick, marking the field as holding a chosen
                // value.
                showTxt.setTextColor(ContextCompat.getColor(activity, R.color.colorGrey7));
                showTxt.setText(item);
                // Changing the building type resets the room type. It takes the first option of
                // the new dictionary, or the default select state when that dictionary is missing
                // or empty, so no room type from the previous building type is kept.
                if (showTxt.getId() == R.id.bidType) {
                    String dictName = "roomType:" + bidType.getText().toString();
                    String[] dictOptions = App.getDictOfStringArray(dictName);
                    if (dictOptions != null && dictOptions.length > 0) {
                        setTextViewValueOfDefaultDict(R.id.roomType, "roomType:" +bidType.getText().toString(), 0);
                    } else {
                        setTextViewValueOfDefaultSelect(R.id.roomType);
                    }

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, a cancel included, gives the failure toast and clears
        // photoPath, whatever the request code.
        if (resultCode != RESULT_OK) {
            ToastUtil.centered(this, "操作失败");
            photoPath = null;
        } else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
            //相机
            Uri uripath;
            // With EXTRA_OUTPUT set, a camera result often carries no data URI, so the URI handed
            // to the camera is used instead.
            if (data != null && data.getData() != null) {
                uripath = data.getData();
            } else {
                uripath = photoURI;
            }
            getPhotoFile(uripath);
            Log.i("PermissionsDispatcher", "相机");
        } else if (requestCode == PICK_PHOTO_REQUEST_CODE) {
            //图库
            if (data != null && data.getData() != null) {
                Uri uripath = data.getData();
                getPhotoFile(uripath);
            }
            Log.i("PermissionsDispatcher", "图库");
        }
    }

    /**
     * In the URI path the photo is first copied into the photo directory by FileUtil, then copied
     * again under a name made from the current milliseconds plus the original suffix, e.g.
     * 1234567890123 and ".jpg" give "1234567890123.jpg". Only that name is later stored. Either
     * failure shows a toast and adds nothing.
     */
    private void getPhotoFile(Uri uripath) {
        if (photoPath == null) {
            if (uripath == null) {
                ToastUtil.centered(this, "获取图片失败");
                return;
            }
            final String photoFullPath = FileUtil.copyPhotoToPhotoDir(this, uripath);
            if (StringUtil.isNullOrEmpty(photoFullPath)) {
                ToastUtil.centered(this, "获取图片失败");
                return;
            }
            String photoName = System.currentTimeMillis() + FileUtil.getFileSuffixWithDot(photoFullPath);
            String newPhotoPath = SAVED_IMAGE_DIR_PATH + photoName;
            Log.i("uriToStringPath", "获得的图片绝对路径" + photoFullPath);
            boolean isCopyPhoto = FileUtil.copyFile(photoFullPath, newPhotoPath);
            if (!isCopyPhoto) {
                ToastUtil.centered(this, "操作失败");
                return;
            }
            photoFileList.add(new File(newPhotoPath));
        } else {
            photoFileList.add(photoPath);
            photoPath = null;
        }
        // The list has already grown, so initData either creates the adapter for the first photo
        // or refreshes it. The scroll view then jumps to the bottom to show the photo row.
        initData(photoFileList);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findScrollView();
                myscrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Looks the scroll view up again if the field is unset, so the scroll call above does not act
     * on null.
     */
    private void findScrollView() {
        if (myscrollView == null) {
            myscrollView = findViewById(R.id.mysc);
        }
    }

    /***
     * 相机和图库选择
     */
    private void showDialng() {
        // Builds a two-entry chooser. Position 0 leads to the camera through requrtPhont and
        // position 1 to the gallery through openMelect, and either choice dismisses the dialog.
        List<String> list = new ArrayList<>();
        list.add("相机");
        list.add("图库");
        View view = LayoutInflater.from(this).inflate(R.layout.popuppopping, null);
        ListView popup_list = view.findViewById(R.id.popup_list);
        TextView extend = view.findViewById(R.id.extend);
        TextView select_type = view.findViewById(R.id.select_type);
        select_type.setText(R.string.diolg_title_select);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).setView(view).create();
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
        // The window is adjusted after show and pinned to the bottom edge at full width with
        // wrapped height.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 0;
        window.setAttributes(lp);
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // Nothing happens unless external storage is mounted. The image file is created empty
        // ahead of time, named by the current milliseconds plus ".jpg".
        String state = Environment.getExternalStorageState();
        String cameraPath = System.currentTimeMillis() + ".jpg";
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = new File(SAVED_IMAGE_DIR_PATH);
            if (!photoFile.exists())
                photoFile.mkdirs();
            // This local variable shadows the photoPath field, which this method leaves unchanged,
            // so the result is read back through photoURI.
            File photoPath = new File(photoFile, cameraPath);
            if (!photoPath.exists()) {
                try {
                    photoPath.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.centered(this, "创建文件失败");
                }
            }
            if (photoPath != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.e("相机权限", "系统版本大于7.0");
                    photoURI = FileProvider.getUriForFile(this, "sea.sailfish.fileproider", photoPath);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    photoURI = Uri.fromFile(photoPath);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
            } else {
                ToastUtil.centered(this, "请确认已经插入SD卡");
            }
        }

    }

    /**
     * 打开相册
     */
    private void openMelect() {
        // Asks any gallery app for one image by MIME type. The result arrives in onActivityResult
        // under PICK_PHOTO_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera request is handled here. When it is granted, openCamera runs straight
        // away; a denial or empty result only shows a toast, and other codes go to the base class.
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtil.centered(this, "请开启相机权限");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 请求相机权限
     */
    private void requrtPhont() {
        //检查相机权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_REQUEST_CODE);
        } else {
            openCamera();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DistrictDataUpdateEvent event) {
        // Fills the district only when it is empty or still shows the placeholder, so a district
        // the user picked is never overwritten. The main-thread mode matters because this writes
        // to a view.
        String districtValue = district.getText().toString();
        if (StringUtil.isNullOrEmpty(districtValue) || districtValue.equals("请选择")) {
            setViewValue(R.id.district, App.getCity().getCurDistrict());
        }
    }
}
