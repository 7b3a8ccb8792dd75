/*
 * Collects one TransRecord or LeaseRecord for the resource type passed in the launching intent.
 * Its inputs are a remark, a press-and-hold voice clip, up to 20 photos, a date within the last
 * five days and one of four types (FOLLOW, VISIT, SUBS, DEAL). Intent extras seed the linked
 * demand and supply ids and the text fields, and a SelectActivity result can fill the missing link
 * through onActivityResult and setResultString. Camera and gallery images end up as files under
 * SAVED_IMAGE_DIR_PATH, tracked in photoNameList behind a placeholder entry at index 0. Submitting
 * runs check, fills the record, hands it to the matching create module, posts a ResourceEvent,
 * starts the matching sync service and closes the screen, while form state survives recreation
 * through the instance-state bundle.
 */
package sea.sailfish.activity.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseFormActivity;
import sea.sailfish.activity.nh.SelectActivity;
import sea.sailfish.adapter.PhotoGridViewAdapter;
import sea.sailfish.adapter.PopupperAdapter;
import sea.sailfish.app.App;
import sea.sailfish.dbo.house.LeaseRecord;
import sea.sailfish.dbo.house.TransRecord;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.common.AudioPlayer;
import sea.sailfish.module.common.AudioPlayerListener;
import sea.sailfish.module.common.AudioRecordListener;
import sea.sailfish.module.common.AudioRecorder;
import sea.sailfish.module.house.LeaseRecordCreateModule;
import sea.sailfish.module.house.TransRecordCreateModule;
import sea.sailfish.myview.PhotoGridView;
import sea.sailfish.service.house.LeaseRecordSyncService;
import sea.sailfish.service.house.TransRecordSyncService;
import sea.sailfish.utils.AudioUtil;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.IdWorker;
import sea.sailfish.utils.LambdaUtil;
import sea.sailfish.utils.PhoneNoUtil;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;
import sea.sailfish.utils.UriUtils;

public class AddServiceActivity extends BaseFormActivity {
    private PhotoGridView photoGrid; //图片网格
    private LinearLayout audioPaly; //音频播放控件
    private PhotoGridViewAdapter adapter; //需求and 房源图片适配器
    private ImageView voice_image; // 音频播放动画
    private TextView svoice_timer; //时长
    private Dialog dialog; //打开 图片dialog
    /**
     * Request codes for startActivityForResult: this one marks a gallery pick and the next a
     * camera capture, and onActivityResult switches on both.
     */
    private static final int PICK_PHOTO_REQUEST_CODE = 0x356; //相册
    private static final int TAKE_PHOTO_REQUEST_CODE = 0x234; //相机
    /**
     * Request code for the runtime camera permission asked in requrtPhont;
     * onRequestPermissionsResult compares against it and passes any other code on to the
     * superclass.
     */
    private final int CAMERA_REQUEST_CODE = 0x345; //相机
    /**
     * File the camera writes into, set in openCamera and consumed by getPhotoFile, which adds it
     * to the list and clears it. A non-null value is what makes getPhotoFile skip copying, so
     * openMelect and every non-OK activity result set it back to null.
     */
    private File photoPath; //拍照路径
    /**
     * Uri for photoPath handed to the camera as EXTRA_OUTPUT; onActivityResult falls back to it
     * when the camera result carries no data Uri.
     */
    private Uri photoURI;
    private TextView follow_imagrcont; //图片数量控件
    private FrameLayout record_region; //录音整体控件
    private LinearLayout record_input_back; //松开录音背景
    private LinearLayout record_cancel_back; // 取消录音背景
    private ImageView animation; //麦克风动画
    /**
     * Whether the current press-and-hold recording should be kept; the recorder's onStop reads it,
     * and cancelRecordAnim uses it to pick the keep or cancel overlay.
     */
    private boolean isRecordValid; //语音是否有效
    /**
     * Overlay backgrounds for the keep and cancel states, given alpha 180 of 255 in renderData, so
     * roughly 70% opaque.
     */
    private Drawable inputDrawable, cancelDrawable; // 松开和取消按钮背景
    private TextView make_date; // 选择日期控件
    /**
     * Milliseconds since the epoch used as the record's at, createdAt and updatedAt; defaults to
     * now in renderData and is replaced by one of the five picker timestamps.
     */
    private long taskDate; // 任务日期
    /**
     * Resource type from the launching intent; its Demand or Supply suffix decides which fields
     * are filled and checked, and its exact value picks the submit path.
     */
    private String resourceType; //需求与房源列表传来资源类型
    /**
     * Request code for SelectActivity, also sent to it as the intentCord extra.
     */
    private final static int SELECT_ACTIVITY = 6;
    /**
     * Ids of the linked demand and supply, with 0 meaning none. A value above 0 from the intent
     * locks the matching fields in renderData, a SelectActivity result overwrites one of them, and
     * both go into every record as bizId and houseId.
     */
    private long demandId, supplyId; // 需求id 与 房源id
    /**
     * Type string stored in the record and read by check; it changes only through the four type
     * buttons or a restored state.
     */
    private String feedType = "FOLLOW"; // 默认跟进

    /**
     * palyanimation is taken lazily from voice_image's drawable by the player callbacks;
     * recordanimation is re-read from the microphone image each time a record overlay is shown.
     */
    private AnimationDrawable palyanimation, recordanimation; // 播放动画and 录音动画

    /**
     * Directory for camera shots and gallery copies, read once when the class loads. getPhotoFile
     * appends file names to it by plain string concatenation, while openCamera uses it as the
     * parent of a File.
     */
    public static String SAVED_IMAGE_DIR_PATH = FileUtil.getPhotoDir();  //图片存储路径
    /**
     * Built by getFiveDay on the first date pick and reused afterwards, so its timestamps keep the
     * time of that first pick. Key 1 holds the String[] labels and key 2 the long[] timestamps,
     * with matching indexes.
     */
    private ArrayMap<Integer, Object> dateMap; //日期数组

    /**
     * From renderData onward index 0 holds a placeholder File, so a list of size n holds n - 1
     * photos and a size of 21 is the 20-photo limit. getPhotoPathString drops the placeholder just
     * before a record is built.
     */
    private List<File> photoNameList = new ArrayList<File>();

    /**
     * Values for the customer or community fields, taken from the intent or from restored state;
     * the submit paths read the text fields again rather than these values.
     */
    private String custormPhone, custormName;
    private String community, roomNo;

    /**
     * Maps each type button's view id to its record type string; filled in renderData, used by
     * bindClick and to re-highlight the button on restore.
     */
    private HashMap<Integer, String> actionTypeDict = new HashMap<>();
    /**
     * Value exchanged with SelectActivity: sent with every select request and replaced by the
     * positionTag of each result; -1 until a result arrives.
     */
    private int positionTag = -1;

    @Override
    protected String[] getPermissions() {
        // All four permissions are returned to the base class; the camera path also checks CAMERA
        // itself in requrtPhont before opening the camera.
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    }


    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {
        // Reads the keys written by onSaveInstanceState; on a first start the bundle is null and
        // the intent extras are used instead. A missing long key falls back to 0, meaning no
        // linked resource.
        if (savedInstanceState != null) {
            resourceType = savedInstanceState.getString("resourceType");
            demandId = savedInstanceState.getLong("demandId", 0);
            supplyId = savedInstanceState.getLong("supplyId", 0);
            custormName = savedInstanceState.getString("custormName");
            custormPhone = savedInstanceState.getString("customerPhone");
            community = savedInstanceState.getString("community");
            roomNo = savedInstanceState.getString("roomNo");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // photoPath and photoURI are saved too, so a camera result that arrives after the activity
        // was recreated still finds the file the camera wrote into.
        outState.putLong("demandId", demandId);
        outState.putLong("supplyId", supplyId);
        outState.putString("resourceType", resourceType);
        outState.putString("custormName",custormName);
        outState.putString("customerPhone",custormPhone);
        outState.putString("community", community);
        outState.putString("roomNo", roomNo);
        outState.putInt("positionTag", positionTag);
        outState.putString("feedType", feedType);
        outState.putLong("taskDate", taskDate);
        // Copied into an ArrayList because putSerializable needs a Serializable value; File itself
        // is Serializable, and the copy keeps the placeholder at index 0.
        outState.putSerializable("photoNameList", new ArrayList<>(photoNameList));
        outState.putSerializable("photoPath", photoPath);
        outState.putParcelable("photoURI", photoURI);
        // The play bar's visibility stands for whether a kept recording exists, so it is saved as
        // a flag together with its duration text.
        outState.putBoolean("audio", audioPaly.getVisibility() == View.VISIBLE);
        outState.putString("audioTime", svoice_timer.getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // renderData has set the ids, the date, the photo list and the play bar anew by now, so
        // the saved ones are put back here, together with the pending camera file.
        demandId = savedInstanceState.getLong("demandId", 0);
        supplyId = savedInstanceState.getLong("supplyId", 0);
        positionTag = savedInstanceState.getInt("positionTag", -1);
        feedType = savedInstanceState.getString("feedType");
        // Re-highlights the type button whose string equals the restored feedType; a null feedType
        // matches none of them.
        for (Integer viewId : actionTypeDict.keySet()) {
            if (actionTypeDict.get(viewId).equals(feedType)) {
                changeButtonGroupState(viewId);
            }
        }
        taskDate = savedInstanceState.getLong("taskDate");
        // The label is rebuilt from the restored timestamp with the same pattern the date picker
        // uses.
        setTextValue(R.id.make_date, new SimpleDateFormat("MM月dd日").format(new Date(taskDate)));
        // The saved list still carries its placeholder, so a size above 1 means at least one real
        // photo and the grid must be rebuilt.
        photoNameList = (List<File>) savedInstanceState.getSerializable("photoNameList");
        if (photoNameList.size() > 1) {
            initData(photoNameList);
        }
        photoPath = (File) savedInstanceState.getSerializable("photoPath");
        photoURI = savedInstanceState.getParcelable("photoURI");
        if (savedInstanceState.getBoolean("audio")) {
            audioPaly.setVisibility(View.VISIBLE);
            svoice_timer.setText(savedInstanceState.getString("audioTime"));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_add_service;
    }

    @Override
    protected void initView() {
        resourceType = getIntent().getStringExtra("resourceType");

        photoGrid = findViewById(R.id.photoGrid); // 网格
        audioPaly = findViewById(R.id.audioPaly); //音频播放
        voice_image = findViewById(R.id.voice_image); //播放图片
        svoice_timer = findViewById(R.id.svoice_timer); //计时控件
        follow_imagrcont = findViewById(R.id.follow_imagrcont); // 图片数量
        record_region = findViewById(R.id.record_region);
        record_input_back = findViewById(R.id.record_input_back);
        record_cancel_back = findViewById(R.id.record_cancel_back);
        animation = findViewById(R.id.animation);
        make_date = findViewById(R.id.make_date);
        addClickListener(R.id.add_community, R.id.follow_yuyin, R.id.follow_photo, R.id.audioPaly);
        addClickListener(R.id.follow_button, R.id.visit_button, R.id.subs_button, R.id.deal_button, R.id.select_Date);

        // The voice button uses a touch listener instead of a click, since a recording lasts from
        // press to release.
        initToClicklener();
        photoXXClick(); // 显示删除图的点击事件
    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.add_Task);
        setRightBtnText(R.string.title_submit);
        record_region.setVisibility(View.GONE);
        record_cancel_back.setVisibility(View.GONE);
        record_input_back.setVisibility(View.GONE);

        // 0 stands for no linked demand or supply; the branches below compare against 0.
        demandId = getIntent().getLongExtra("demandId", 0); //需求Id
        supplyId = getIntent().getLongExtra("supplyId", 0); // 房源Id
        custormName = getIntent().getStringExtra("custormName");
        custormPhone = getIntent().getStringExtra("customerPhone");
        community = getIntent().getStringExtra("community");
        roomNo = getIntent().getStringExtra("roomNo");

        // Demand types fill and gate the community and room fields, Supply types the customer
        // phone and name, and any other type toggles both panels off. When the other side is
        // already linked (id above 0), its select button is hidden and its fields are locked;
        // otherwise the select button is shown.
        if (resourceType.endsWith("Demand")) {
            toggleViewByContent(false, R.id.house_panel);
            toggleViewByContent(true, R.id.customer_panel);
            setTextValue(R.id.community,community);
            setTextValue(R.id.room_no,roomNo);
            if (supplyId > 0) {
                gongView(findViewById(R.id.add_community));
                findViewByType(R.id.community, EditText.class).setEnabled(false);
                findViewByType(R.id.room_no, EditText.class).setEnabled(false);
            } else {

                visibleView(findViewById(R.id.add_community));
            }
        } else if (resourceType.endsWith("Supply")) {

            toggleViewByContent(true, R.id.house_panel);
            toggleViewByContent(false, R.id.customer_panel);
            setTextValue(R.id.customer_phone,custormPhone);
            setTextValue(R.id.customer_name,custormName);
            if (demandId > 0) {

                gongView(findViewById(R.id.add_custmer));
                findViewByType(R.id.customer_phone, EditText.class).setEnabled(false);
                findViewByType(R.id.customer_name, EditText.class).setEnabled(false);

            } else {
                visibleView(findViewById(R.id.add_custmer));

            }

        } else {
            toggleViewByContent(false, R.id.house_panel);
            toggleViewByContent(false, R.id.customer_panel);
        }
        // The date defaults to the current moment, which is also index 0 of the picker's five
        // days.
        Date date = new Date();
        taskDate = date.getTime();
        setTextValue(R.id.make_date, new SimpleDateFormat("MM月dd日").format(date));
        // The play bar stays hidden until a recording of at least one second is kept.
        gongView(audioPaly);

        // Placeholder at index 0 of the photo list; the photo counts and conversions subtract or
        // remove this entry.
        photoNameList.add(new File("sdas"));
        inputDrawable = ContextCompat.getDrawable(this, R.drawable.record_input_back);
        cancelDrawable = ContextCompat.getDrawable(this, R.drawable.record_cancel_back);
        inputDrawable.setAlpha(180);
        cancelDrawable.setAlpha(180);
        addClickListener(R.id.add_custmer);

        // These strings are what gets stored as the record's type.
        actionTypeDict.put(R.id.follow_button, "FOLLOW");
        actionTypeDict.put(R.id.visit_button, "VISIT");
        actionTypeDict.put(R.id.subs_button, "SUBS");
        actionTypeDict.put(R.id.deal_button, "DEAL");
    }

    // 为语音按钮添加触摸事件
    private void initToClicklener() {
        // ACTION_DOWN starts a recording, ACTION_UP or ACTION_CANCEL stops it, and ACTION_MOVE
        // switches between the keep and cancel states.
        findViewById(R.id.follow_yuyin).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // The recording overlay is shown on every event; stopRecord and the recorder's
                // onStop hide it again.
                record_region.setVisibility(View.VISIBLE);
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each press starts valid; only sliding off during it cancels the recording.
                    isRecordValid = true;
                    // Puts back the keep overlay in case the previous press ended in the cancel
                    // state.
                    comeTrueRecordAnim(); // 回复原样动画
                    stopPlay(); // 停止播放音频
                    // startRecord releases any earlier recorder before creating a new one.
                    startRecord(); //开始录音

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    comeTrueRecordAnim();
                    // Whether the clip is kept is decided in the recorder's onStop callback, from
                    // isRecordValid and the elapsed time.
                    stopRecord(); // 停止录音

                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                    // getY is relative to the button. Dragging more than 100 px above its top edge
                    // marks the recording for discard, and sliding back below that line makes it
                    // valid again. A press released without any move stays valid.
                    isRecordValid = motionEvent.getY() >= -100 ? true : false;

                    Log.i("BaseViewActivity", "move to " + motionEvent.getY());
                    // Shows the overlay that matches the isRecordValid value just computed.
                    cancelRecordAnim();

                }
                // The button still receives the event for its own pressed-state handling.
                view.onTouchEvent(motionEvent);
                // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture
                // coming to this listener.
                return true;
            }
        });
    }

    @Override
    protected void bindClick(View v) {
        // Each type button stores its string and moves the highlight. Both select buttons open
        // SelectActivity with the same extras and request code, and setResultString tells the
        // results apart by resourceType.
        switch (v.getId()) {
            case R.id.follow_button: //跟进
            case R.id.visit_button://带看
            case R.id.subs_button://认购
            case R.id.deal_button:  //成交
                feedType = actionTypeDict.get(v.getId());
                changeButtonGroupState(v.getId());
                break;
            case R.id.select_Date: // 选择日期
                onOptionPicker(make_date);
                break;

            case R.id.add_community: //选择小区
                Intent selectIntent = new Intent(this, SelectActivity.class);
                selectIntent.putExtra("resourceType", resourceType);
                selectIntent.putExtra("positionTag", positionTag);
                selectIntent.putExtra("intentCord", SELECT_ACTIVITY);
                startActivityForResult(selectIntent, SELECT_ACTIVITY);
                break;
            case R.id.add_custmer: //选择客户
                Intent intent = new Intent(this, SelectActivity.class);
                intent.putExtra("resourceType", resourceType);
                intent.putExtra("positionTag", positionTag);
                intent.putExtra("intentCord", SELECT_ACTIVITY);
                startActivityForResult(intent, SELECT_ACTIVITY);
                break;
            // Any running playback and recording are stopped first, so a fresh player plays the
            // kept clip from the start.
            case R.id.audioPaly:
                stopPlay();
                stopRecord();
                startPlay();// 开始播放
                break;
            case R.id.follow_photo: //选取图片
                // 21 entries mean the placeholder plus 20 photos.
                if (photoNameList.size() >= 21) {
                    ToastUtil.centered(this, "最多支持20张图片");
                    return;
                }
                showDialng(); // 拍照和相册

                break;
            case R.id.right_btn_area:
                submit();
                break;

        }
    }

    // 拍照或相册操作
    private void showDialng() {
        // Row 0 is the camera and row 1 the gallery; the item listener below relies on this order.
        List<String> list = new ArrayList<>();
        list.add("相机");
        list.add("图库");
        View view = LayoutInflater.from(this).inflate(R.layout.popuppopping, null);
        ListView popup_list = view.findViewById(R.id.popup_list);
        TextView extend = view.findViewById(R.id.extend);
        TextView select_type = view.findViewById(R.id.select_type);
        select_type.setText(R.string.diolg_title_select);
        // The dialog is built on the first call and reused on later calls.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The camera path checks the camera permission first; the gallery path clears
                // photoPath, so its result is copied into the photo directory.
                if (i == 0) {
                    requrtPhont();
                } else if (i == 1) {
                    openMelect();
                }

                dialog.dismiss();
            }
        });
        // The sheet is pinned to the bottom edge, with full screen width and the height of its
        // content.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
    }

    ///删除图片
    private void photoXXClick() {

        // Handles a grid cell click: it wires the cell's cancel icon to remove that photo and, for
        // cell 0, wires the cell image to open the photo dialog.
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                view.findViewById(R.id.cancel_photo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Index i counts the placeholder as well, so grid positions and list
                        // indexes line up, except in a full list, whose grid leaves the
                        // placeholder out. The delete listener is attached only after the item has
                        // been clicked once.
                        photoNameList.remove(photoNameList.size() >= 21 ? i + 1 : i);
                        adapter.upDateUI(photoNameList);
                    }
                });
                // Position 0 is the placeholder's cell, so its image becomes the add button while
                // fewer than 20 photos are held.
                if (photoNameList.size() <= 21) {
                    if (i == 0) {
                        view.findViewById(R.id.photo_imagr).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Checked again on tap, because photos may have been added after
                                // this listener was attached.
                                if (photoNameList.size() < 21) {
                                    showDialng();// 弹出dialog
                                }
                            }
                        });
                    }

                } else {
                    ToastUtil.centered(AddServiceActivity.this, "最多支持20张图片");
                }

            }
        });

    }

    /**
     * Creates the grid adapter on the first non-empty call and only refreshes it later. The count
     * leaves out the placeholder: a list of 4 entries shows 3/20.
     */
    public void initData(List<File> list) {
        // An empty list means not even the placeholder is present, so nothing is shown.
        if (list.isEmpty()) return;
        if (adapter == null) {
            adapter = new PhotoGridViewAdapter(this, list);
            photoGrid.setAdapter(adapter);
        } else {
            adapter.upDateUI(list);
        }
        follow_imagrcont.setVisibility(View.VISIBLE);
        follow_imagrcont.setText("图片数：" + String.valueOf(list.size() - 1) + "/20");

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK drops photoPath, so a stale camera file is not taken up
        // by a later result.
        if (resultCode == Activity.RESULT_OK) {
            Uri uripath = null;
            switch (requestCode) {
                case SELECT_ACTIVITY: // 小区列表返回事件
                    long pickedId;
                    if (data != null) {
                        // -1 when the extra is missing; the value is stored as the newly linked
                        // id.
                        pickedId = data.getLongExtra("housAndcustomId", -1);
                        positionTag = data.getIntExtra("positionTag", -1);
                        String nameThis = data.getStringExtra("nameAndcommun");
                        String phoenThis = data.getStringExtra("phoenAndroomno");
                        setResultString(pickedId, nameThis, phoenThis); // 赋值数据
                    }
                    break;
                case TAKE_PHOTO_REQUEST_CODE: //相机
                    // A data Uri is used when the camera returns one, otherwise the EXTRA_OUTPUT
                    // Uri from openCamera. In both cases getPhotoFile adds photoPath directly
                    // while it is set.
                    if (data != null && data.getData() != null) {
                        uripath = data.getData();
                    } else {
                        uripath = photoURI;
                    }
                    getPhotoFile(uripath);

                    Log.i("BaseViewActivity", "相机");
                    break;
                case PICK_PHOTO_REQUEST_CODE:  //相册
                    // A gallery result without a data Uri is ignored.
                    if (data != null && data.getData() != null) {
                        uripath = data.getData();
                        getPhotoFile(uripath);
                    }
                    Log.i("BaseViewActivity", "图库");
                    break;


            }
        } else {
            Log.i("BaseViewActivity", "操作失败");
            photoPath = null;
        }

    }


    /**
     * The picked item fills the fields of the other side: a Demand gets a community, a room number
     * and supplyId, a Supply gets a name, a phone and demandId. Any other type ignores the result.
     */
    private void setResultString(long pickedId, String nameThis, String phoenThis) {
        if (resourceType.endsWith("Demand")) { //选择后放回小区和楼号

            setTextValue(R.id.community, nameThis);
            setTextValue(R.id.room_no, phoenThis);
            supplyId = pickedId;
        } else if (resourceType.endsWith("Supply")) { //选择后放回姓名和电话
            setTextValue(R.id.customer_name, nameThis);
            setTextValue(R.id.customer_phone, phoenThis);
            demandId = pickedId;

        }
    }

    // 复制文件
    private void getPhotoFile(Uri uripath) {
        // With photoPath set, the camera's file is added as is and photoPath is cleared. Otherwise
        // the Uri is resolved to a file path and copied into the photo directory under a name made
        // of the current time in milliseconds plus the source's suffix, such as .jpg. Each failure
        // shows a toast and leaves the list unchanged.
        if (photoPath == null) {
            if (uripath == null) {
                ToastUtil.centered(this, "获取图片失败");
                return;
            }
            String photoPathName = UriUtils.getRealPathFromUri(this, uripath);
            if (StringUtil.isNullOrEmpty(photoPathName)) {
                ToastUtil.centered(this, "获取图片失败");
                return;
            }
            String photoName = System.currentTimeMillis() + FileUtil.getFileSuffixWithDot(photoPathName);
            String newPhotoPath = SAVED_IMAGE_DIR_PATH + photoName;
            Log.i("uriToStringPath", "获得的图片绝对路径" + photoPathName);
            boolean isCopyPhoto = FileUtil.copyFile(photoPathName, newPhotoPath);
            if (!isCopyPhoto) {
                ToastUtil.centered(this, "操作失败");
                return;
            }
            Log.i("uriToStringPath", "拷贝后的图片绝对路径" + newPhotoPath);

            photoNameList.add(new File(newPhotoPath));
        } else {
            photoNameList.add(photoPath);
            photoPath = null;
        }
        // Refreshes the grid and the count after each added photo.
        initData(photoNameList);
    }


    /**
     * Registers the field rules for this resource type plus one validator, and returns the outcome
     * of isCheckSuccess.
     */
    private boolean check(final String audioPath) {
        // Passed as the first argument of each field rule below, so those rules depend on the type
        // being something other than FOLLOW.
        boolean isAddMore = !"FOLLOW".equals(feedType);
        // Cleared first, so each submit attempt starts without the rules of an earlier attempt.
        clearCheckRules();

        if (resourceType.endsWith("Demand")) {
            addCheckRule(isAddMore, "RuleNotEmpty", R.id.community, "请填写小区");
            addCheckRule(isAddMore, "RuleNotEmpty", R.id.room_no, "请填写楼栋编号");

        } else if (resourceType.endsWith("Supply")) {
            addCheckRule(isAddMore, "RuleNotEmpty", R.id.customer_phone, "请填写电话");
            addCheckRule(isAddMore, "RuleNotEmpty", R.id.customer_name, "请填写姓名");

        }

        addCheckValidator(new CheckRuleValidator() {
            @Override
            public boolean run() {
                String demand = getTextValue(R.id.remark);
                boolean valid = true;
                // At least one of remark text, a kept clip or a real photo is required; with none
                // of them, focus moves to the remark field.
                if (!StringUtil.hasContent(demand) && !StringUtil.hasContent(audioPath) && !whetPhoto()) {

                    findViewByType(R.id.remark, TextView.class).requestFocus();
                    ToastUtil.centered(getApplicationContext(), "请填写需求、语音或者图片");
                    valid = false;
                }
                return valid;
            }

        });

        return isCheckSuccess();
    }


    private void submit() {
        // The kept clip is copied only while the play bar is visible, which means after a
        // recording of at least one second; otherwise the record gets a null audio path.
        String audioPath = audioPaly.getVisibility() == View.VISIBLE ? FileUtil.copyPreparedAudioFile() : null;
        // Exact type names pick the submit path; an unknown type logs an error and closes the
        // screen without saving.
        if ("TransDemand".equals(resourceType)) {
            submitRecordFromTransDemand(audioPath);
        } else if ("LeaseDemand".equals(resourceType)) {
            submitRecordFromLeaseDemand(audioPath);
        } else if ("TransSupply".equals(resourceType)) {
            submitRecordFromTransSupply(audioPath);
        } else if ("LeaseSupply".equals(resourceType)) {
            submitRecordFromLeaseSupply(audioPath);
        } else {
            Log.e("BaseViewActivity", "资源类型 " + resourceType + " 不支持");
            finish();
        }
    }

    /**
     * Supply records pass the customer phone and name to the create module as separate arguments.
     * A non-empty phone that PhoneNoUtil rejects is cleared and stops the submit, while an empty
     * phone is accepted.
     */
    private void submitRecordFromLeaseSupply(String audioPath) {
        if (!check(audioPath)) {
            return;
        }
        String customerPhone =  getTextValue(R.id.customer_phone);
        String customerName = getTextValue(R.id.customer_name);
        TextView phoenThis = findViewById(R.id.customer_phone);

        if (StringUtil.hasContent(customerPhone) && !PhoneNoUtil.isValid(customerPhone)) {
            ToastUtil.centered(this,"请输入正确号码");
            phoenThis.setText("");
            return;
        }

        // The chosen date serves as the record's at, createdAt and updatedAt alike.
        Date at = new Date(taskDate);
        long recordId = IdWorker.nextId();

        LeaseRecord record = new LeaseRecord();
        record.setId(recordId);
        record.setAt(at);
        // All four submit paths set sync state 1 and then start the matching sync service.
        record.setSyncState(1);
        record.setCreatedBy(App.getAccountId());
        record.setCreatedAt(at);
        record.setUpdatedAt(at);
        // The linked demand goes to bizId and the linked supply to houseId, 0 where nothing is
        // linked.
        record.setBizId(demandId);
        record.setBrokerId(App.getAccountId());
        record.setHouseId(supplyId);
        record.setContent(getTextValue(R.id.remark));
        record.setType(feedType);
        // Called only after every check has passed, because it removes the placeholder from the
        // shared list.
        record.setPhotoPath(getPhotoPathString()); //转换
        record.setAudioPath(audioPath);
        // 创建记录
        LeaseRecordCreateModule.createFromLeaseSupply(this, record,customerPhone,customerName);

        // EventBus subscribers are told that a lease record was created; the sync service is then
        // started and the screen is closed.
        EventBus.getDefault().post(new ResourceEvent("R_LEASE_RECORD", "CREATE"));
        Intent intent = new Intent(this, LeaseRecordSyncService.class);

        startService(intent);
        finish();

    }

    /**
     * Same steps as the lease supply path, with TransRecord, its create module, the R_TRANS_RECORD
     * event and TransRecordSyncService.
     */
    private void submitRecordFromTransSupply(String audioPath) {
        if (!check(audioPath)) {
            return;
        }
        String customerPhone =  getTextValue(R.id.customer_phone);
        String customerName = getTextValue(R.id.customer_name);
        TextView phoenThis = findViewById(R.id.customer_phone);

        if (StringUtil.hasContent(customerPhone) && !PhoneNoUtil.isValid(customerPhone)) {
            ToastUtil.centered(this,"请输入正确号码");
            phoenThis.setText("");
            return;
        }

        Date at = new Date(taskDate);
        long recordId = IdWorker.nextId();

        TransRecord record = new TransRecord();
        record.setId(recordId);
        record.setAt(at);
        record.setSyncState(1);
        record.setCreatedBy(App.getAccountId());
        record.setCreatedAt(at);
        record.setUpdatedAt(at);
        record.setBizId(demandId);
        record.setBrokerId(App.getAccountId());
        record.setHouseId(supplyId);
        record.setContent(getTextValue(R.id.remark));
        record.setType(feedType);
        record.setPhotoPath(getPhotoPathString()); //转换
        record.setAudioPath(audioPath);
        // 创建记录
        TransRecordCreateModule.createFromTransSupply(this, record,customerPhone,customerName);

        EventBus.getDefault().post(new ResourceEvent("R_TRANS_RECORD", "CREATE"));
        Intent intent = new Intent(this, TransRecordSyncService.class);

        startService(intent);
        finish();


    }

    /**
     * Demand records pass the community and room fields to the create module instead of customer
     * data, and no phone check applies.
     */
    private void submitRecordFromTransDemand(String audioPath) {
        if (!check(audioPath)) {

            return;
        }

        Date at = new Date(taskDate);
        long recordId = IdWorker.nextId();

        TransRecord record = new TransRecord();
        record.setId(recordId);
        record.setAt(at);
        record.setSyncState(1);
        record.setCreatedBy(App.getAccountId());
        record.setCreatedAt(at);
        record.setUpdatedAt(at);
        record.setBizId(demandId);
        record.setBrokerId(App.getAccountId());
        record.setHouseId(supplyId);
        record.setContent(getTextValue(R.id.remark));
        record.setType(feedType);
        record.setPhotoPath(getPhotoPathString()); //转换
        record.setAudioPath(audioPath);
        String community = getTextValue(R.id.community);
        String roomNo = getTextValue(R.id.room_no);
        TransRecordCreateModule.createFromTransDemand(this, record,community,roomNo);

        EventBus.getDefault().post(new ResourceEvent("R_TRANS_RECORD", "CREATE"));
        Intent intent = new Intent(this, TransRecordSyncService.class);

        startService(intent);
        finish();
    }

    /**
     * Lease counterpart of the trans demand path, with LeaseRecord, its create module, event and
     * sync service.
     */
    private void submitRecordFromLeaseDemand(String audioPath) {
        if (!check(audioPath)) {

            return;
        }

        Date at = new Date(taskDate);
        long recordId = IdWorker.nextId();

        LeaseRecord record = new LeaseRecord();
        record.setId(recordId);
        record.setAt(at);
        record.setSyncState(1);
        record.setCreatedBy(App.getAccountId());
        record.setCreatedAt(at);
        record.setUpdatedAt(at);
        record.setBizId(demandId);
        record.setBrokerId(App.getAccountId());
        record.setHouseId(supplyId);
        record.setContent(getTextValue(R.id.remark));
        record.setType(feedType);
        record.setPhotoPath(getPhotoPathString()); //转换
        record.setAudioPath(audioPath);
        String community = getTextValue(R.id.community);
        String roomNo = getTextValue(R.id.room_no);
        LeaseRecordCreateModule.createFromLeaseDemand(this, record,community,roomNo);

        EventBus.getDefault().post(new ResourceEvent("R_LEASE_RECORD", "CREATE"));
        Intent intent = new Intent(this, LeaseRecordSyncService.class);

        startService(intent);
        finish();
    }


    /**
     * Returns file names, not full paths, joined by semicolons. With a placeholder, a.jpg and
     * b.jpg it yields a.jpg;b.jpg: the first name starts the result while the accumulator is null,
     * and each later one is appended after a semicolon. Removing index 0 changes the shared list,
     * so this runs once, right before a record is built.
     */
    private String getPhotoPathString() {
        String photoPaths;
        if (photoNameList.isEmpty()) {
            photoPaths = null;
        } else {
            photoNameList.remove(0);
            photoPaths = LambdaUtil.tranformBy(photoNameList,
                    t -> t.getName(),
                    (t, r) -> r == null ? t : StringUtil.concat(r, ";", t));
        }

        return photoPaths;
    }

    // 判断是否有图片
    private boolean whetPhoto() {
        // Works on a copy, so the placeholder stays in photoNameList; the result is true only when
        // something remains after index 0 is dropped.
        boolean hasMore = false;
        if (!photoNameList.isEmpty()) {
            List<File> nowPhotoList = new ArrayList<>();
            nowPhotoList.addAll(photoNameList);
            nowPhotoList.remove(0);
            if (!nowPhotoList.isEmpty()) {
                hasMore = true;
            }
        }
        return hasMore;
    }

    /**
     * Creates an empty .jpg named by the current time in the photo directory, keeps it in
     * photoPath and asks the camera to write into it through EXTRA_OUTPUT. When external storage
     * is not mounted, no camera is started.
     */
    private void openCamera() {
        String state = Environment.getExternalStorageState();
        String cameraPath = System.currentTimeMillis() + ".jpg";
        if (state.equals(Environment.MEDIA_MOUNTED)) {

            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // The directory is created with its parents when it does not exist yet.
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.e("相机权限", "系统版本大于7.0");
                    photoURI = FileProvider.getUriForFile(
                            AddServiceActivity.this, "sea.sailfish.fileproider", photoPath);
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
     * Clearing photoPath makes getPhotoFile copy the picked image instead of adding a leftover
     * camera file.
     */
    private void openMelect() {
        photoPath = null;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CAMERA_REQUEST_CODE) {
            // Only the first entry is checked, because just the camera permission was requested
            // under this code.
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
     * Without the camera permission it only sends the request; the camera then opens from
     * onRequestPermissionsResult once the permission is granted.
     */
    private void requrtPhont() {
        if (ContextCompat.checkSelfPermission(AddServiceActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AddServiceActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
            return;
        } else {
            openCamera();
        }
    }

    // 改变跟进类型点击按钮的颜色和字体
    private void changeButtonGroupState(int activeViewId) {
        // Highlights only the active button and resets the other three; a view that is not found
        // is skipped.
        int[] buttonIds = {R.id.follow_button, R.id.visit_button, R.id.subs_button, R.id.deal_button};
        for (int viewId : buttonIds) {
            TextView btn = findViewByType(viewId, TextView.class);
            if (btn != null) {
                if (viewId == activeViewId) {
                    btn.setBackground(ContextCompat.getDrawable(this, R.drawable.by_click));
                    btn.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));

                } else {
                    // Transparent clears the highlight from inactive buttons.
                    btn.setBackgroundColor(Color.TRANSPARENT);
                    btn.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                }
            }

        }
    }


    /****************************************录音**************************************************/


    private AudioRecorder audioRecorder;
    private AudioPlayer audioPlayer = null;

    /**
     * Releases any previous recorder, then starts a new one whose callbacks drive the overlay and
     * decide in onStop whether the clip is kept.
     */
    private void startRecord() {
        if (audioRecorder != null) {
            audioRecorder.release();
        }
        audioRecorder = new AudioRecorder(new AudioRecordListener() {
            @Override
            public void onStart() {
                Log.w("BaseViewActivity", "开始录音 。。。");
                // Start time that onStop compares against to enforce the one-second minimum.
                recordStart = DateUitls.now().getTime();
            }

            @Override
            public void onRecording(double volume) {
                Log.w("BaseViewActivity", "正在录音 。。。:" + volume);
                // Brings the overlay back if it was hidden while audio is still arriving.
                if (record_region.getVisibility() == View.GONE) {
                    record_region.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStop() {
                Log.w("BaseViewActivity", "录音结束 。。。");
                if (recordanimation != null) {
                    recordanimation.stop();
                }
                record_region.setVisibility(View.GONE);

                // A press that ended above the cancel line leaves isRecordValid false, so nothing
                // is kept.
                if (isRecordValid) {
                    long endAt = DateUitls.now().getTime();
                    // Recordings shorter than 1000 ms are discarded and isRecordValid is reset. A
                    // clip kept before stays, with its play bar, and submit still sends it.
                    if ((endAt - recordStart) < 1000) {
                        isRecordValid = false;
                        String mess = "录音时间过短无效";
                        Log.i("BaseViewActivity", mess);
                        ToastUtil.centered(AddServiceActivity.this, mess);
                    } else {

                        String mess = "录音有效";
                        Log.i("BaseViewActivity", mess);
                        // Only a valid recording is moved to the prepared location. submit copies
                        // it from there only while the play bar, shown only at this point, is
                        // visible.
                        String file = FileUtil.makePreparedAudioFile();   // 复制到准备的目录

                        Log.i("BaseViewActivity", "录音复制到：" + file);
                        audioPaly.setVisibility(View.VISIBLE);
                        voice_image.setImageDrawable(ContextCompat.getDrawable(AddServiceActivity.this, R.drawable.audio_bof_anim));
                        // The cast drops any fraction of the duration, so a clip of 2.7 seconds
                        // shows as 2s.
                        svoice_timer.setText(String.valueOf((int) (AudioUtil.getSeconds(AddServiceActivity.this, file))) + "s"); //拿到时长并显示

                    }

                }
            }

        });
        audioRecorder.start();
    }

    /**
     * The recorder is only stopped when one exists; the overlay is hidden in every case.
     */
    private void stopRecord() {
        if (audioRecorder != null) {
            audioRecorder.stop();
        }

        record_region.setVisibility(View.GONE);

    }

    /**
     * Set in the recorder's onStart and read in its onStop.
     */
    private long recordStart = 0;

    /**
     * Plays the clip at a fixed path under external storage with a new player each time; the stop,
     * finish and failure callbacks all stop the voice animation.
     */
    private void startPlay() {
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/AppName/Audio/prepared.amr";
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        audioPlayer = new AudioPlayer(AddServiceActivity.this, filePath, new AudioPlayerListener() {
            @Override
            public void onPlay() {

                Log.w("BaseViewActivity", "开始播放 。。。");
                // The animation is taken from voice_image the first time any callback needs it,
                // and cached after that.
                if (palyanimation == null) {
                    palyanimation = (AnimationDrawable) voice_image.getDrawable();
                }
                palyanimation.start();
            }

            @Override
            public void onPlaying() {
                Log.w("BaseViewActivity", "播放中 。。。:" + audioPlayer.getCurrentPosition() + "/" + audioPlayer.getDuration());
            }

            @Override
            public void onStop() {
                Log.w("BaseViewActivity", "停止播放 。。。");
                if (palyanimation == null) {
                    palyanimation = (AnimationDrawable) voice_image.getDrawable();
                }
                palyanimation.stop();
            }

            @Override
            public void onFinish() {
                Log.w("BaseViewActivity", "播放结束 。。。");
                if (palyanimation == null) {
                    palyanimation = (AnimationDrawable) voice_image.getDrawable();
                }
                palyanimation.stop();
            }

            @Override
            public void failure(String message) {
                Log.w("BaseViewActivity", "停止播放 。。。");
                if (palyanimation == null) {
                    palyanimation = (AnimationDrawable) voice_image.getDrawable();
                }
                palyanimation.stop();
            }

        });
        audioPlayer.start();
    }

    /**
     * Stops the current player if there is one; called before recording and before each new
     * playback.
     */
    private void stopPlay() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }

    }


    /**********************************************录音动画*********************************************/


    private void comeTrueRecordAnim() {
        // Shows the keep overlay. Coming from the hidden or cancel state, it loads a fresh
        // microphone animation; if the overlay is already shown, it restarts the current
        // animation.
        if (record_input_back.getVisibility() == View.GONE) {
            record_cancel_back.setVisibility(View.GONE);
            record_input_back.setVisibility(View.VISIBLE);
            findViewById(R.id.record_input_region).setBackground(inputDrawable);
            animation.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.audio_record_anim));
            if (recordanimation != null) {
                recordanimation = null;
            }
            recordanimation = (AnimationDrawable) animation.getDrawable();
            recordanimation.start();
        } else {
            if (recordanimation != null) {
                recordanimation = null;
            }
            recordanimation = (AnimationDrawable) animation.getDrawable();
            recordanimation.start();
        }
    }

    /**
     * Called on every move. A valid press gets the same handling as comeTrueRecordAnim, while an
     * invalid one switches to the cancel overlay once and stops the microphone animation.
     */
    private void cancelRecordAnim() {
        if (isRecordValid) {
            if (record_input_back.getVisibility() == View.GONE) {
                record_cancel_back.setVisibility(View.GONE);
                record_input_back.setVisibility(View.VISIBLE);
                findViewById(R.id.record_input_region).setBackground(inputDrawable);
                animation.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.audio_record_anim));
                if (recordanimation != null) {
                    recordanimation = null;
                }
                recordanimation = (AnimationDrawable) animation.getDrawable();
                recordanimation.start();
            } else {
                if (recordanimation != null) {
                    recordanimation = null;
                }
                recordanimation = (AnimationDrawable) animation.getDrawable();
                recordanimation.start();
            }

        } else {
            if (record_cancel_back.getVisibility() == View.GONE) {
                record_input_back.setVisibility(View.GONE);
                record_cancel_back.setVisibility(View.VISIBLE);
                findViewById(R.id.record_cancel_region).setBackground(cancelDrawable);
                if (recordanimation != null) {
                    recordanimation.stop();
                }
            }
        }
    }


    //获取五个日期
    private ArrayMap<Integer, Object> getFiveDay() {
        // Builds today and the four days before it, each 24 hours earlier than the last, keeping
        // the current time of day. Index 2, for example, is now minus 172,800,000 ms.
        ArrayMap<Integer, Object> map = new ArrayMap<>();
        String[] data = new String[5];
        long[] indxs = new long[5];

        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        Date dat = new Date();
        long nowat = dat.getTime();
        indxs[0] = nowat;
        data[0] = dateFormat.format(dat);
        indxs[1] = getBefore(nowat);
        data[1] = dateFormat.format(new Date(indxs[1]));
        indxs[2] = getBefore(indxs[1]);
        data[2] = dateFormat.format(new Date(indxs[2]));
        indxs[3] = getBefore(indxs[2]);
        data[3] = dateFormat.format(new Date(indxs[3]));
        indxs[4] = getBefore(indxs[3]);
        data[4] = dateFormat.format(new Date(indxs[4]));

        map.put(1, data);
        map.put(2, indxs);
        return map;
    }

    private long getBefore(long nowAt) {
        // 24 × 60 × 60 × 1000 = 86,400,000 fits in an int, so nothing overflows before the value
        // is widened to long.
        final long long24 = 24 * 60 * 60 * 1000;
        return nowAt - long24;
    }


    // 选择日期
    private void onOptionPicker(final TextView showTxt) {

        // The picked index i selects from both arrays, so the label shown and taskDate stay in
        // step.
        if (dateMap == null) {
            dateMap = getFiveDay();
        }
        onBaseOptionPicker(showTxt, (String[]) dateMap.get(1), new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int i, String s) {
                showTxt.setText(s);
                long[] timestamps = (long[]) dateMap.get(2);
                taskDate = timestamps[i];

            }
        });
    }
}
