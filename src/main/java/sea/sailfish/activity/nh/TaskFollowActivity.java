/*
 * Collects a follow-up for a task (free text, up to 20 photos, one voice clip and a date from the
 * last five days) and hands it to FollowUpService when submit is pressed. Photos come from the
 * camera or gallery through showDialng, return in onActivityResult and pass through getPhotoFile
 * into photoNameList, whose element 0 is a placeholder for the add button that the photo count and
 * submit steps skip. Voice is recorded while the talk button is held. The touch listener,
 * cancelRecordAnim and the recorder's onStop share isRecordValid to decide whether a clip is kept,
 * and a kept clip shows the play bar that request() checks. The date picker maps a chosen label
 * back to its millisecond value in taskDate.
 */
package sea.sailfish.activity.nh;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseFormActivity;
import sea.sailfish.adapter.PhotoGridViewAdapter;
import sea.sailfish.adapter.PopupperAdapter;
import sea.sailfish.module.common.AudioPlayer;
import sea.sailfish.module.common.AudioPlayerListener;
import sea.sailfish.module.common.AudioRecordListener;
import sea.sailfish.module.common.AudioRecorder;
import sea.sailfish.myview.PhotoGridView;
import sea.sailfish.service.nh.FollowUpService;
import sea.sailfish.utils.AudioUtil;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.LambdaUtil;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;
import sea.sailfish.utils.UriUtils;

/**
 * Description: 工单跟进页面
 */

public class TaskFollowActivity extends BaseFormActivity {
    /**
     * 拍照的请求码
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 0x234;
    /**
     * 从图库选择的请求码
     */
    private static final int PICK_PHOTO_REQUEST_CODE = 0x356;

    /**
     * Photos are stored under this directory on external storage; openCamera creates it, and
     * getPhotoFile copies gallery picks into it. The value is fixed when the class is first
     * loaded.
     */
    public static String SAVED_IMAGE_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/AppName/photo/";

    /**
     * Task id read from the launching intent, -1 when the extra is absent; it is sent unchanged to
     * FollowUpService as "taskId".
     */
    private long lastTaskId;

    private EditText follow_content;
    private TextView follow_imagrcont;
    private PhotoGridView photoGrid;
    private PhotoGridViewAdapter adapter;

    private LinearLayout audioPaly;
    private ImageView voice_image;
    private TextView svoice_timer;

    private AudioPlayer audioPlayer = null;
    private AudioRecorder audioRecorder;

    /**
     * Shared by the touch listener and the recorder's onStop. It is set true on press, recomputed
     * on every move and cleared for clips under 1000 ms; onStop keeps a clip only while it is
     * true.
     */
    private boolean isRecordValid = false;
    private FrameLayout record_region;
    private LinearLayout record_input_back;
    private LinearLayout record_cancel_back;

    /**
     * Taken from voice_image's drawable on the first playback callback and reused by all later
     * callbacks.
     */
    private AnimationDrawable palyanimation;
    private AnimationDrawable recordanimation;
    /**
     * Backgrounds for the recording and cancel hints; renderData sets both to alpha 180 of 255, so
     * they are partly transparent.
     */
    private Drawable inputDrawable;
    private Drawable cancelDrawable;
    private ImageView animation;

    /**
     * Non-null only between openCamera and the handling of its result. getPhotoFile uses it to
     * tell a camera shot, which is already in place, from a gallery pick that must be copied.
     */
    private File photoPath;// 从相机所带的路径
    /**
     * Fallback for the camera result when the returned Intent carries no data Uri.
     */
    private Uri photoURI;

    /**
     * Built once by getFiveDay on first use of the picker: key 1 holds the five labels and key 2
     * their millisecond values in the same order.
     */
    private ArrayMap<Integer, Object> dateMap;
    /**
     * Millisecond time sent as "at"; it starts as the moment renderData runs and is replaced when
     * a day is picked.
     */
    private long taskDate;

    /**
     * Element 0 is a placeholder, so the list holds at most 21 entries for 20 photos; every count
     * and submit path subtracts or removes it.
     */
    private List<File> photoNameList = new ArrayList<File>();
    private Dialog dialog;

    /**
     * Permission request code, kept apart from the two activity-result codes; only
     * onRequestPermissionsResult reads it.
     */
    private final int CAMERA_REQUEST_CODE = 0x345;

    @Override
    protected String[] getPermissions() {
        // Permissions handed to the base form activity through this hook; the camera path also
        // checks CAMERA itself in requrtPhont.
        return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_jjfollow;
    }

    @Override
    protected void initView() {
        follow_content = findViewById(R.id.follow_content);
        follow_imagrcont = findViewById(R.id.follow_imagrcont);

        photoGrid = findViewById(R.id.photoGrid);//附件

        audioPaly = findViewById(R.id.audioPaly);
        voice_image = findViewById(R.id.voice_image);
        svoice_timer = findViewById(R.id.svoice_timer);

        record_region = findViewById(R.id.record_region);
        record_input_back = findViewById(R.id.record_input_back);
        record_cancel_back = findViewById(R.id.record_cancel_back);
        animation = findViewById(R.id.animation);

        // Taps on these ids are handled in bindClick; the talk button also gets its own touch
        // listener in initClick.
        addClickListener(R.id.select_date, R.id.follow_take, R.id.follow_yuyin, R.id.audioPaly);
    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.add_Task);
        setRightBtnText(R.string.title_submit);//提交

        Date date = new Date();
        taskDate = date.getTime();
        // The date label uses the same "MM月dd日" pattern as the picker labels from getFiveDay.
        setTextValue(R.id.follow_date, new SimpleDateFormat("MM月dd日").format(date));

        lastTaskId = getIntent().getLongExtra("taskId", -1);

        // 第0项是添加图片按钮的占位
        photoNameList.add(new File("sdas"));

        // Stays hidden until a recording of at least 1000 ms is kept; request() attaches audio
        // only while it is visible.
        audioPaly.setVisibility(View.GONE);

        inputDrawable = ContextCompat.getDrawable(this, R.drawable.record_input_back);
        cancelDrawable = ContextCompat.getDrawable(this, R.drawable.record_cancel_back);

        inputDrawable.setAlpha(180);
        cancelDrawable.setAlpha(180);

        // Both attach listeners to views looked up in initView.
        initClick();
        photoXXClick();
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Sets the grid's tap handling. A tap on any cell arms its delete button, and a tap on cell 0
     * while fewer than 20 photos are held arms the add button that opens the source dialog.
     */
    private void photoXXClick(){
        photoGrid.setOnItemClickListener(
                new PhotoGridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // These listeners are attached when the grid item is clicked. The removal
                        // takes the cell's position at the tap and the photo that the adapter draws
                        // there, one further on while the full list hides the placeholder.
                        view.findViewById(R.id.cancel_photo).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int index = photoGrid.getPositionForView(v);
                                        // With 20 photos the list size is 21, so a delete in cell
                                        // 2 removes element 3; below that limit cell 2 removes
                                        // element 2, with the placeholder kept at 0.
                                        photoNameList.remove(photoNameList.size() < 21 ? index : index + 1);
                                        adapter.upDateUI(photoNameList);
                                    }
                                }
                        );
                        // Size 21 means 20 photos plus the placeholder; at that size a grid tap
                        // only shows the limit toast.
                        if (photoNameList.size() <= 21) {
                            if (position == 0) {
                                view.findViewById(R.id.photo_imagr).setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Checked again at click time because photos may
                                                // have been added since the listener was attached.
                                                if (photoNameList.size() < 21) {
                                                    showDialng();
                                                }
                                            }
                                        }
                                );
                            }
                        } else {
                            ToastUtil.centered(TaskFollowActivity.this, "最多支持20张图片");
                        }

                    }
                }
        );
    }

    /**
     * Refreshes the grid and the count label from list. The adapter is created on the first
     * non-empty call and reused after that; an empty list leaves grid and label untouched.
     */
    public void initData(List<File> list) {
        if (!list.isEmpty()) {
            if (adapter == null) {
                adapter = new PhotoGridViewAdapter(this, list);
                photoGrid.setAdapter(adapter);
            } else {
                adapter.upDateUI(list);
            }
            follow_imagrcont.setVisibility(View.VISIBLE);
            // The placeholder is not counted: a list of 4 shows "图片数：3/20".
            follow_imagrcont.setText("图片数：" + String.valueOf(list.size() - 1) + "/20");
        }
    }

    /**
     * Builds the ";"-separated file names for submit. It removes the placeholder from
     * photoNameList itself, so it must run once, right before the activity finishes, as request()
     * does; a second call would remove a real photo.
     */
    private String getPhotoPathString() {

        if (photoNameList.isEmpty()) {
            return null;
        } else {
            photoNameList.remove(0);
            // Each File is mapped to its bare name, without its directory, and the names are
            // joined by StringUtil.concat with ";" between them.
            return LambdaUtil.tranformBy(photoNameList, new LambdaUtil.selector<File, String>() {
                @Override
                public String toObj(File file) {
                    return file.getName();
                }
            }, new LambdaUtil.aggregater<String, String>() {
                @Override
                public String toObj(String item, String result) {
                    return StringUtil.concat(result, ";", item);
                }
            });
        }
    }

    private void initClick() {
        // Handles the whole hold-to-talk gesture itself and returns true, so it keeps receiving
        // the move and up events after the down.
        findViewById(R.id.follow_yuyin).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Shown on every event; the recorder's onStop hides it again.
                record_region.setVisibility(View.VISIBLE);
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each press starts valid; only sliding off during it cancels the recording.
                    isRecordValid = true;
                    comeTrueRecordAnim();
                    // Any playback is stopped first, so the player and the new recorder are never
                    // active together.
                    stopPlay();
                    startRecord();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Up and cancel both stop the recorder; whether the clip is kept is decided in
                    // its onStop from isRecordValid.
                    comeTrueRecordAnim();
                    stopRecord();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    //滑动手指，记录到达的y坐标
                    isRecordValid = motionEvent.getY() >= -100;
                    Log.i("BaseViewActivity", "move to " + motionEvent.getY());
                    // Switches the overlay between the recording and cancel hints to match the new
                    // isRecordValid.
                    cancelRecordAnim();
                }
                // TextView的onTouch包含click事件，因此需要dispatch
                view.onTouchEvent(motionEvent);
                return true;
            }
        });
    }

    @Override
    public void bindClick(View v) {
        switch (v.getId()) {
            case R.id.audioPaly: {//正在播放
                // Stops any current playback and recording before a new player replays the kept
                // clip.
                stopPlay();
                stopRecord();
                startPlay();
                break;
            }
            case R.id.select_date: {//工单日期
                // The label is passed so the picker can show the chosen day on it; taskDate
                // changes only when a day is picked.
                onOptionPicker((TextView) findViewById(R.id.follow_date));
                break;
            }
            case R.id.follow_take: {//上传图片
                // Same 21-entry limit as the grid: 20 photos plus the placeholder.
                if (photoNameList.size() < 21) {
                    showDialng();
                } else {
                    ToastUtil.centered(this, "最多支持20张图片");
                }
                break;
            }
            case R.id.right_btn_area: {//提交
                // Submission goes through request(), which may finish the activity.
                request();
                break;
            }
        }
    }

    //跟进按钮时间
    private void request() {
        // Stays null unless a kept recording exists; null means no audio is sent.
        String filePath = null;
        // Audio is attached while the play bar of a kept recording shows, so a later too-short or
        // cancelled press does not drop it.
        if (audioPaly.getVisibility() == View.VISIBLE) {
            filePath = FileUtil.copyPreparedAudioFile();
        }
        String content = follow_content.getText().toString();
        //图片、录音和跟进内容均为空则提示
        if (!whetPhoto() && StringUtil.isNullOrEmpty(filePath) && StringUtil.isNullOrEmpty(content)) {
            ToastUtil.centered(this, "请填写服务内容、语音或者图片");
            return;
        }
        // The work is handed to FollowUpService and the activity finishes at once, so the outcome
        // of the submission is not shown here.
        Intent intent = new Intent(this, FollowUpService.class);
        intent.putExtra("taskId", lastTaskId);
        intent.putExtra("at", taskDate);
        intent.putExtra("content", content);
        intent.putExtra("audioPath", filePath);
        // Called after the whetPhoto check above because it removes the placeholder from
        // photoNameList, while whetPhoto works on a copy.
        intent.putExtra("photoPath", getPhotoPathString());
        startService(intent);
        finish();
    }

    // 判断是否有图片
    private boolean whetPhoto() {
        // Works on a copy so the placeholder stays in photoNameList. It returns true only when at
        // least one real photo follows element 0: size 2 gives true, size 1 gives false.
        boolean whet = false;
        if (!photoNameList.isEmpty()) {
            List<File> nowPhotoList = new ArrayList<>();
            nowPhotoList.addAll(photoNameList);
            nowPhotoList.remove(0);
            if (!nowPhotoList.isEmpty()) {
                whet = true;
            }
        }
        return whet;
    }

    // 选择对话框
    private void showDialng() {

        // Order matters: position 0 leads to the camera and position 1 to the gallery in the click
        // handler below.
        List<String> list = new ArrayList<String>();
        list.add("相机");
        list.add("图库");

        View view = LayoutInflater.from(this).inflate(R.layout.popuppopping, null);
        ListView popup_list = view.findViewById(R.id.popup_list);
        TextView extend = view.findViewById(R.id.extend);
        TextView select_type = view.findViewById(R.id.select_type);

        select_type.setText(R.string.diolg_title_select);

        // The dialog is built once, with the view inflated on the first call, and reused
        // afterwards.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).setView(view).create();
        }
        final PopupperAdapter adapter = new PopupperAdapter(this, list);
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
                // Dismissed after either choice, while the camera or gallery screen opens over the
                // activity.
                dialog.dismiss();
            }
        });

        // Window attributes are set after show(), placing the sheet at the bottom edge at full
        // screen width.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 0;//设置Dialog距离底部的距离
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result, for either request code, clears photoPath so that a
        // later gallery result is not mistaken for a camera shot.
        if (resultCode != RESULT_OK) {
            ToastUtil.centered(this, "未获取到照片");
            photoPath = null;
        } else {
            // 从相机返回的照片
            if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
                Uri uripath;
                // When the result carries no data Uri, the Uri passed as EXTRA_OUTPUT in
                // openCamera is used; getPhotoFile ignores it anyway while photoPath is still set.
                if (data != null && data.getData() != null) {
                    uripath = data.getData();
                } else {
                    uripath = photoURI;
                }
                getPhotoFile(uripath);
                Log.i("PermissionsDispatcher", "相机");
            } else if (requestCode == PICK_PHOTO_REQUEST_CODE) {// 从图库返回
                if (data != null && data.getData() != null) {
                    Uri uripath = data.getData();
                    getPhotoFile(uripath);
                } else {
                    ToastUtil.centered(this, "未获取到照片");
                }
                Log.i("PermissionsDispatcher", "图库");
            }
        }
    }

    /**
     * Adds one photo to photoNameList and refreshes the grid. When photoPath is set (camera), that
     * file is added as is and photoPath is cleared. Otherwise the Uri is resolved to a file path
     * and copied into SAVED_IMAGE_DIR_PATH. Each failure shows a toast and leaves the list
     * unchanged.
     */
    private void getPhotoFile(Uri uripath) {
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
            // The copy is named by the current milliseconds plus the suffix FileUtil takes from
            // the source path, so repeated picks of one image give distinct files.
            String photoName = System.currentTimeMillis() + FileUtil.getFileSuffixWithDot(photoPathName);
            String newPhotoPath = SAVED_IMAGE_DIR_PATH + photoName;
            Log.i("uriToStringPath", "获得的图片绝对路径" + newPhotoPath);
            boolean isCopyPhoto = FileUtil.copyFile(photoPathName, newPhotoPath);
            if (isCopyPhoto) {
                photoNameList.add(new File(newPhotoPath));
            } else {
                ToastUtil.centered(this, "操作失败");
                return;
            }
        } else {
            photoNameList.add(photoPath);
            // Cleared so the next result is not read as the same camera shot.
            photoPath = null;
        }
        initData(photoNameList);
    }

    /**
     * Set by the recorder's onStart and compared in onStop to measure the clip length.
     */
    private long recordStart = 0;

    private void startRecord() {
        // Only one recorder is kept at a time; the previous one is released before a new one
        // starts.
        if (audioRecorder != null) {
            audioRecorder.release();
        }
        audioRecorder = new AudioRecorder(new AudioRecordListener() {
            @Override
            public void onStart() {
                Log.w("BaseViewActivity", "开始录音 。。。");
                // Timing starts when the recorder reports that it has started, not at the touch.
                recordStart = DateUitls.now().getTime();
            }

            @Override
            public void onStop() {
                Log.w("BaseViewActivity", "录音结束 。。。");
                if (recordanimation != null) {
                    recordanimation.stop();
                }
                // Hides the overlay that the touch listener showed when the press began.
                record_region.setVisibility(View.GONE);
                // Cancelled clips, where the finger slid away, skip all checks: no toast and no
                // change to the play bar.
                if (isRecordValid) {
                    // 检查录音是否有效
                    long endAt = DateUitls.now().getTime();
                    // Recordings shorter than 1000 ms are discarded. For example, a press released
                    // after 800 ms clears isRecordValid; a clip kept before stays, with its play
                    // bar, and submit still sends it.
                    if (endAt - recordStart < 1000) {
                        isRecordValid = false;
                        String mess = "录音时间过短无效";
                        Log.i("BaseViewActivity", mess);
                        ToastUtil.centered(TaskFollowActivity.this, mess);
                    } else {
                        String mess = "录音有效";
                        Log.i("BaseViewActivity", mess);
                        // The playback in startPlay reads a fixed prepared.amr path. This step and
                        // FileUtil.copyPreparedAudioFile in request() depend on the prepared file
                        // it creates; request() copies it while the play bar shown here is visible.
                        String path = FileUtil.makePreparedAudioFile();
                        Log.i("BaseViewActivity", "录音复制到：" + path);
                        audioPaly.setVisibility(View.VISIBLE);
                        voice_image.setImageDrawable(ContextCompat.getDrawable(TaskFollowActivity.this, R.drawable.audio_bof_anim));
                        // The seconds are truncated by the int cast, so a 2.8 s clip shows "2s".
                        svoice_timer.setText(String.valueOf((int) AudioUtil.getSeconds(TaskFollowActivity.this, path)) + "s");
                    }
                }
            }

            @Override
            public void onRecording(double volumn) {
                Log.w("BaseViewActivity", "正在录音 。。。:" + volumn);
            }
        });
        audioRecorder.start();
    }

    private void stopRecord() {
        // Does nothing when no recorder has been created yet.
        if (audioRecorder != null) {
            audioRecorder.stop();
        }
    }

    private void startPlay() {
        // Plays the prepared copy made in onStop, never the recorder's own output directly.
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/AppName/Audio/prepared.amr";
        // A running player is stopped before it is replaced by a new one.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        //开始实例化并且开启播放暂停喝多功能
        audioPlayer = new AudioPlayer(this, filePath, new AudioPlayerListener() {
            @Override
            public void onPlay() {
                Log.w("BaseViewActivity", "开始播放 。。。");
                if (palyanimation == null) {
                    // The drawable is the audio_bof_anim set when a clip is kept; it is cast to
                    // AnimationDrawable and cached on first use.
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

    private void stopPlay() {
        // Does nothing before the first playback.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Prepares an empty timestamp-named .jpg in SAVED_IMAGE_DIR_PATH, records it in photoPath and
     * launches the camera to write into it. External storage must be mounted; otherwise only a
     * toast is shown.
     */
    private void openCamera() {
        String state = Environment.getExternalStorageState();
        String cameraPath = System.currentTimeMillis() + ".jpg";// 为了避免名称重复
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent();
            // 拍照
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = new File(SAVED_IMAGE_DIR_PATH);
            if (!photoFile.exists()) {
                photoFile.mkdirs();// 创建该目录，多层
            }
            // Setting photoPath here makes onActivityResult and getPhotoFile treat the result as a
            // camera shot.
            photoPath = new File(photoFile, cameraPath);
            if (!photoPath.exists()) {
                try {
                    photoPath.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.centered(TaskFollowActivity.this, "创建文件失败");
                }
            }
            // 跳转到相机指定照片的目录
            if (photoPath != null) {
                //Android 7.0需要动态添加读写权限
                if (Build.VERSION.SDK_INT >= 24){
                    Log.e("相机权限","系统版本大于7.0");
                    // From API 24 a FileProvider content Uri is passed, with read and write grants
                    // so the camera app can write into it; the authority must match the provider
                    // declared for the app.
                    photoURI = FileProvider.getUriForFile(this, "sea.sailfish.fileproider",photoPath);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }else{
                    // Older versions receive a plain file Uri.
                    photoURI = Uri.fromFile(photoPath);
                }
                // The camera writes the full image to photoURI instead of returning it in the
                // Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
            } else {
                ToastUtil.centered(this, "未找到改文件");//未获取到文件
            }
        } else {
            Log.i("BaseViewActivity", "未查询到文件储存路径");
            ToastUtil.centered(TaskFollowActivity.this, "未读取到到储存目录");//未读取到到储存目录
        }
    }

    private void openMelect() {
        // Cleared so getPhotoFile copies the picked image instead of adding a stale camera file.
        photoPath = null;
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Any image MIME type is accepted.
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera request is handled here; other codes go to the base class.
        if (requestCode == CAMERA_REQUEST_CODE) {
            // An empty result array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtil.centered(this, "请开启相机权限");//当开启相机授权失败后，提示。
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void requrtPhont() {
        // Opens the camera directly when permission is held. Otherwise the answer to the request
        // arrives in onRequestPermissionsResult, which opens the camera on grant.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//当开启相机授权。
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},CAMERA_REQUEST_CODE);
        } else {
            openCamera();
        }
    }

    private void comeTrueRecordAnim() {
        // Shows the recording hint and starts its animation; when the hint is already visible, it
        // only restarts the animation already on the ImageView.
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

    private void cancelRecordAnim() {
        // Called on every move event, it follows isRecordValid. Valid shows the recording hint as
        // comeTrueRecordAnim does; invalid swaps to the cancel hint and stops the animation.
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
            // The swap happens only on the first invalid move; later moves while still invalid
            // change nothing.
            if (record_cancel_back.getVisibility() == View.GONE) {
                record_input_back.setVisibility(View.GONE);
                record_cancel_back.setVisibility(View.VISIBLE);
                findViewById(R.id.record_cancel_region).setBackground(cancelDrawable);
                if (recordanimation != null) {
                    recordanimation = (AnimationDrawable) animation.getDrawable();
                    recordanimation.stop();
                }
            }
        }
    }

    /**
     *  获取最近5天的时间
     */
    private ArrayMap<Integer, Object> getFiveDay() {
        // Key 1 maps to a String[] of labels and key 2 to a long[] of times, both ordered with
        // today first; onOptionPicker casts them back by these keys.
        ArrayMap<Integer, Object> map = new ArrayMap<>();
        String[] date = new String[5];
        long[] index = new long[5];
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
        Date dat = new Date();
        long nowat = dat.getTime();
        index[0] = nowat;
        date[0] = simpleDateFormat.format(dat);
        // Each day steps back exactly 24 hours from the previous value, e.g. index[1] = now −
        // 86,400,000 ms, keeping the current time of day.
        index[1] = getBefore(nowat);
        date[1] = simpleDateFormat.format(new Date(index[1]));
        index[2] = getBefore(index[1]);
        date[2] = simpleDateFormat.format(new Date(index[2]));
        index[3] = getBefore(index[2]);
        date[3] = simpleDateFormat.format(new Date(index[3]));
        index[4] = getBefore(index[3]);
        date[4] = simpleDateFormat.format(new Date(index[4]));
        map.put(1, date);
        map.put(2, index);
        return map;
    }

    private long getBefore(long nowAt) {
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the L suffixes make the product a long.
        long difference = 24L*60L*60L*1000L;
        return nowAt - difference;
    }

    /**
     * 底部显示的日期选择
     */
    private void onOptionPicker(final TextView showTxt) {
        // Built once per activity, so the labels stay those of the first opening.
        if (dateMap == null) {
            dateMap = getFiveDay();
        }
        onBaseOptionPicker(showTxt, (String[]) dateMap.get(1), new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                showTxt.setText(item);
                long[] se = (long[]) dateMap.get(2);
                // The picked index selects the same position in the time array; index 2 sets
                // taskDate to two days before the moment the list was built.
                taskDate = se[index];
            }
        });
    }

}
