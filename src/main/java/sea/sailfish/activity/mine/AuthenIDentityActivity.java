/*
 * Collects identity verification data: a real name, a company name and three photos (ID front, ID
 * back, work proof). Each take button records its slot key in photoType and opens a bottom dialog
 * offering camera or gallery. onActivityResult copies the chosen image into the photo directory,
 * Luban compresses it, and the result is renamed to "<slot>.jpg", shown in that slot's ImageView
 * and passed to SyncPhotoService. A PhotoUploadEvent received on the main thread records the
 * returned photo number in photoPathMap, renames the file to it and reveals the cancel button.
 * photoType and pakePhotoPath carry state from launching a pick to handling its result.
 */
package sea.sailfish.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.adapter.PopupperAdapter;
import sea.sailfish.app.App;
import sea.sailfish.dbo.base.AccountProfile;
import sea.sailfish.model.eventbean.PhotoUploadEvent;
import sea.sailfish.service.base.AuthenIDentitiyService;
import sea.sailfish.service.base.SyncPhotoService;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;
import sea.sailfish.utils.UriUtils;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * @Description : 实名认证
 * @PackageName : sea.sailfish.activity.mine
 */

public class AuthenIDentityActivity extends BaseBackAppActivity {

    private final static String LOG_TAG = "AuthenIDentityActivity";
    private EditText input_name, firm_name;//真实姓名/公司名字
    /**
     * Previews of photos already stored on the profile; only renderData fills them.
     */
    private ImageView
            front_before_certificate,//正面照图
            reverse_before_certificate,//反面照图
            certificate_brak;//工作证明照图
    /**
     * Views for a newly taken or picked photo; the compression callback makes them visible and
     * cancel hides them again.
     */
    private ImageView
            front_certificate,//正面照Image
            reverse_certificate,//反面照Image
            certificate;//工作证明Image
    private ImageView
            cancel_front,//正面取消
            cancel_reverse,//反面取消
            cancel_certificate;//工作证明取消
    /**
     * Slot key (front, reverse or work) set by the last take click and read when the result
     * arrives, so a result is always applied to the most recently chosen slot.
     */
    private String photoType;//正反面标志
    /**
     * CAMERA_REQUEST_CODE is used only for the permission request. TAKE_PHOTO_REQUEST_CODE is the
     * capture-intent result and PICK_PHOTO_REQUEST_CODE the gallery-pick result, as
     * onActivityResult handles them.
     */
    public final static int CAMERA_REQUEST_CODE = 0x678;//相机权限请求码
    public final static int TAKE_PHOTO_REQUEST_CODE = 0x123;//相机拍照请求码
    public final static int PICK_PHOTO_REQUEST_CODE = 0x467;//图库
    private Dialog dialog;
    /**
     * Set by openCamera to the file the camera writes into; null means the next result is handled
     * as a gallery pick, so openMelect, a failed result and afterChoosePhoto all clear it.
     */
    private File pakePhotoPath;//拍照生成的文件原路径
    /**
     * afterChoosePhoto joins this to file names by plain string concatenation as well as by new
     * File(dir, name), so that path expects it to end with a separator.
     */
    public static String SAVED_IMAGE_DIR_PATH = FileUtil.getPhotoDir();
    /**
     * Slot keys, also used as keys of photoPathMap and imgHashMap, as the base of the per-slot
     * file name (e.g. "idfront.jpg"), and as the photoType extra sent to SyncPhotoService.
     */
    private String front = "idfront", reverse = "idreverse", work = "idwork";
    /**
     * Slot key to photo name sent on submit; filled from the profile and from upload events,
     * cleared by cancel. A missing slot is sent as a null extra.
     */
    private Map<String, String> photoPathMap = new HashMap<>();
    /**
     * Camera output URI from openCamera, reused in onActivityResult when the capture result
     * carries no data URI.
     */
    private Uri photoURI = null;
    /**
     * Slot key to the views it updates; built once in initView and read after compression, upload
     * and cancel.
     */
    private HashMap<String, ImageOperationContainer> imgHashMap = new HashMap<>();//图片容器类

    @Override
    protected int getLayout() {
        return R.layout.activity_authen_identity;
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        input_name = findViewById(R.id.input_name);
        front_certificate = findViewById(R.id.id_front_certificate);
        reverse_certificate = findViewById(R.id.id_reverse_certificate);
        certificate = findViewById(R.id.certificate);
        firm_name = findViewById(R.id.input_firm_name);
        front_before_certificate = findViewById(R.id.front_before_certificate);
        reverse_before_certificate = findViewById(R.id.reverse_before_certificate);
        certificate_brak = findViewById(R.id.certificate_brak);
        cancel_front = findViewById(R.id.cancel_front);
        cancel_reverse = findViewById(R.id.cancel_reverse);
        cancel_certificate = findViewById(R.id.cancel_certificate);
        addClickListener(R.id.take_front, R.id.take_reverse, R.id.take_certificate);
        addClickListener(R.id.cancel_front, R.id.cancel_reverse, R.id.cancel_certificate);

        // Keys must equal the photoType values, otherwise the lookups return null and the view
        // updates are skipped.
        imgHashMap.put(front, new ImageOperationContainer(front, front_certificate, cancel_front));
        imgHashMap.put(reverse, new ImageOperationContainer(reverse, reverse_certificate, cancel_reverse));
        imgHashMap.put(work, new ImageOperationContainer(work, certificate, cancel_certificate));
    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.title_Identity);
        setRightBtnText(R.string.title_submit);
        firm_name.setText(App.getAccountCompany());
        AccountProfile profile = App.getProfile();
        // Each stored photo is shown only if its name has content and the file exists in the photo
        // directory. It is then put in photoPathMap, so submit resends it even if the user picks
        // nothing new.
        if (profile != null) {

            input_name.setText(App.getProfile().getTitle());
            String photoA = profile.getPhotoPathA(),
                    photoB = profile.getPhotoPathB(),
                    photoC = profile.getPhotoPathC();
            if (StringUtil.hasContent(photoA) && FileUtil.isPhotoExists(photoA)) {
                Glide.with(this).load(new File(SAVED_IMAGE_DIR_PATH, photoA)).into(front_before_certificate);
                photoPathMap.put(front, photoA);
            }
            if (StringUtil.hasContent(photoB) && FileUtil.isPhotoExists(photoB)) {
                Glide.with(this).load(new File(SAVED_IMAGE_DIR_PATH, photoB)).into(reverse_before_certificate);
                photoPathMap.put(reverse, photoB);
            }
            if (StringUtil.hasContent(photoC) && FileUtil.isPhotoExists(photoC)) {
                Glide.with(this).load(new File(SAVED_IMAGE_DIR_PATH, photoC)).into(certificate_brak);
                photoPathMap.put(work, photoC);
            }
        }
    }


    @Override
    protected void bindClick(View v) {
        switch (v.getId()) {
            case R.id.take_front://选择身份证图片
                photoType = front;
                showDialng();
                break;
            // Cancel hides the slot's views and drops its entry, so submit sends null for that
            // photo; no file is deleted.
            case R.id.cancel_front:
                cancel(front);
                photoPathMap.remove(front);
                break;
            case R.id.take_reverse://选择身份证图片
                photoType = reverse;
                showDialng();
                break;
            case R.id.cancel_reverse:
                cancel(reverse);
                photoPathMap.remove(reverse);
                break;
            case R.id.take_certificate://选择工作证图片
                photoType = work;
                showDialng();
                break;
            case R.id.cancel_certificate:
                cancel(work);
                photoPathMap.remove(work);
                break;
            // Name and company are sent as typed, and the photo extras come straight from
            // photoPathMap. The activity finishes at once, leaving the upload to
            // AuthenIDentitiyService.
            case R.id.right_btn_area://提交
                String content = input_name.getText().toString(),
                        firmName = firm_name.getText().toString();
                Intent intent = new Intent(this, AuthenIDentitiyService.class);
                intent.putExtra("name", content);
                intent.putExtra("company", firmName);
                intent.putExtra("photoPathA", photoPathMap.get(front));
                intent.putExtra("photoPathB", photoPathMap.get(reverse));
                intent.putExtra("photoPathC", photoPathMap.get(work));
                startService(intent);
                finish();
                break;
        }
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    private void showDialng() {
        // List order fixes the item positions that onItemClick tests: 0 is camera and 1 is
        // gallery.
        List<String> list = new ArrayList<>();
        list.add("相机");
        list.add("图库");
        View view = LayoutInflater.from(this).inflate(R.layout.popuppopping, null);
        ListView popup_list = view.findViewById(R.id.popup_list);
        TextView extend = view.findViewById(R.id.extend);
        ((TextView) view.findViewById(R.id.select_type)).setText(R.string.diolg_title_select);
        // The dialog is built once, on the first call, and kept for reuse.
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
                // Position 0 goes through the camera permission check; position 1 opens the
                // gallery directly.
                if (position == 0) {
                    requrtPhont();
                } else if (position == 1) {
                    openMelect();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        // Pins the dialog to the bottom edge at full width and content height, as a bottom sheet.
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
    }


    /**
     * Only RESULT_OK is processed; any other result shows a toast and clears pakePhotoPath so the
     * next gallery pick is not mistaken for a camera capture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK) {//当结果吗是成功的时候
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST_CODE://如果是打开相机的返回
                    // A data URI returned by the camera replaces photoURI; otherwise the URI set
                    // in openCamera is used.
                    if (data != null) {//通过判断返回值确定是打开相机成功还是失败
                        if (data.getData() != null) {
                            uri = data.getData();
                            photoURI = uri;
                        }
                    }
                    iswhich(photoURI);
                    Log.i("PermissionsDispatcher", "相机:URI=" + photoURI);
                    break;
                case PICK_PHOTO_REQUEST_CODE:
                    // A gallery result without a URI only shows a toast and leaves the slot
                    // unchanged.
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                        iswhich(uri);
                    } else {
                        ToastUtil.centered(this, "未选择图片");
                    }
                    Log.i("PermissionsDispatcher", "图库:URI=" + uri);
                    break;
            }
        } else {
            ToastUtil.centered(this, "未获取到图片");
            pakePhotoPath = null;
        }
    }

    private void iswhich(Uri photoUri) {
        afterChoosePhoto(photoUri, photoType);
    }

    /**
     * Camera branch: the source is pakePhotoPath and photoName stays null, so the copy goes to
     * "<slot>.jpg" (e.g. idfront.jpg), and the captured IDPhoto file is deleted after a successful
     * copy. Gallery branch: the real path is resolved from the URI and the copy is named by
     * current millis plus the source suffix, e.g. a .png pick becomes "<millis>.png". A failed
     * copy shows a toast and skips compression.
     */
    private void afterChoosePhoto(Uri photoUri, String photoType) {
        if (!StringUtil.isNullOrEmpty(photoType)) {//判断照片类型
            String photoPath, photoName = null;
            boolean isDeleFile = false;
            if (pakePhotoPath == null) {//通过相册
                photoPath = UriUtils.getRealPathFromUri(AuthenIDentityActivity.this, photoUri);
                photoName = System.currentTimeMillis() + FileUtil.getFileSuffixWithDot(photoPath);
            } else {//通过相机
                photoPath = pakePhotoPath.getAbsolutePath();
                pakePhotoPath = null;
                isDeleFile = true;
            }
            String newPhotoPath;
            if (StringUtil.hasContent(photoName)) {
                newPhotoPath = SAVED_IMAGE_DIR_PATH + photoName;
            } else {
                newPhotoPath = SAVED_IMAGE_DIR_PATH + photoType + ".jpg";
            }
            Log.i("uriToStringPath", "获得的图片绝对路径" + photoPath);
            boolean isCopyPhoto = FileUtil.copyFile(photoPath, newPhotoPath);
            if (!isCopyPhoto) {
                ToastUtil.centered(this, "操作失败");
            } else {
                if (isDeleFile) {
                    File needFile = new File(photoPath);
                    if (needFile.exists()) {
                        needFile.delete();
                    }
                }
                commpress(photoType, newPhotoPath);
            }
        }
    }

    /**
     * Luban writes the compressed image into the photo directory and leaves files under 100 KB
     * uncompressed. On success, any old "<slot>.jpg" is deleted and the output is renamed to it,
     * so each slot keeps one fixed file name. The rename happens before the bitmap is decoded and
     * before SyncPhotoService starts, so both read the final name. On error the failure is only
     * logged and the slot is unchanged.
     */
    private void commpress(final String photoType, final String photoName) {
        Luban.with(getApplicationContext())
                .load(photoName)
                .ignoreBy(100)
                .setTargetDir(FileUtil.getPhotoDir())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i(LOG_TAG, "开始压缩" + photoName);
                    }

                    @Override
                    public void onSuccess(File file) {
                        FileUtil.deletePhotoFile(photoType + ".jpg");
                        FileUtil.renameFile(FileUtil.getPhotoDir(), file.getName(), photoType + ".jpg");
                        // The view update is posted with runOnUiThread because it touches views
                        // from the listener callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageOperationContainer con = imgHashMap.get(photoType);
                                if (con != null) {
                                    if (con.getImageView().getVisibility() == View.GONE) {
                                        con.getImageView().setVisibility(View.VISIBLE);
                                    }
                                    Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getPhotoDir() + photoType + ".jpg");
                                    con.getImageView().setImageBitmap(bitmap);
                                }
                            }
                        });
                        Intent intent = new Intent(AuthenIDentityActivity.this, SyncPhotoService.class);
                        intent.putExtra("photoNo", photoType + ".jpg");
                        intent.putExtra("photoType", photoType);
                        startService(intent);
                        Log.i(LOG_TAG, "压缩成功 保存后 文件" + file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(LOG_TAG, "压缩出错" + photoType + ".jpg");
                    }
                }).launch();

    }


    /**
     * Acts only when both type and number have content. For example, type idfront with number N
     * renames idfront.jpg to N and records N, so submit sends N as photoPathA. The cancel button
     * appears only after this step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePhotoNo(PhotoUploadEvent event) {
        if (!StringUtil.isNullOrEmpty(event.getPhotoType()) && !StringUtil.isNullOrEmpty(event.getPhotoNo())) {
            photoPathMap.put(event.getPhotoType(), event.getPhotoNo());
            FileUtil.renameFile(FileUtil.getPhotoDir(), event.getPhotoType() + ".jpg", event.getPhotoNo());
            afterUploadPhoto(event.getPhotoType());
        }
    }

    private void afterUploadPhoto(String photoType) {//刷新数据
        if (!StringUtil.isNullOrEmpty(photoType)) {
            ImageOperationContainer con = imgHashMap.get(photoType);
            if (con != null) {
                con.getCancelView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts only while the photo view is visible, hiding both the photo and its cancel button.
     */
    private void cancel(String photoType) {
        if (!StringUtil.isNullOrEmpty(photoType)) {
            ImageOperationContainer con = imgHashMap.get(photoType);
            if (con != null && con.getImageView().getVisibility() == View.VISIBLE) {//如果没有隐藏就隐藏
                con.getImageView().setVisibility(View.GONE);
                con.getCancelView().setVisibility(View.GONE);

            }
        }
    }

    /**
     * Without the permission the camera is not opened here; onRequestPermissionsResult opens it
     * once the permission is granted.
     */
    private void requrtPhont() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_REQUEST_CODE);
        } else {
            openCamera();
        }
    }

    private void openMelect() {
        // Clearing this first sends the result down afterChoosePhoto's gallery branch.
        pakePhotoPath = null;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO_REQUEST_CODE);
    }

    /**
     * 打开相机拍照
     */
    private void openCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent();
            String fileName = "IDPhoto" + System.currentTimeMillis() + ".jpg";
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = new File(SAVED_IMAGE_DIR_PATH);
            if (!photoFile.exists()) {
                photoFile.mkdirs();
            }
            pakePhotoPath = new File(photoFile, fileName);
            if (!pakePhotoPath.exists()) {
                try {
                    pakePhotoPath.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.centered(this, "创建文件失败");
                }
            }
            if (pakePhotoPath != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0系统版本意图所需参数的定义的类值
                    Log.e("相机权限", "系统版本大于7.0");
                    photoURI = FileProvider.getUriForFile(
                            this,
                            "sea.sailfish.fileproider",
                            pakePhotoPath);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                } else {
                    photoURI = Uri.fromFile(pakePhotoPath);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
            } else {
                ToastUtil.centered(this, "请确认已经插入SD卡");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions
            , @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // Only CAMERA is requested under this code, so only the first result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ToastUtil.centered(this, "请开启相机权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Lombok generates the accessors and the all-fields constructor used in initView; the field
     * named ImageView yields getImageView().
     */
    @Data
    @AllArgsConstructor
    public class ImageOperationContainer {
        private String photoType;
        private ImageView ImageView;
        private ImageView cancelView;
    }


}
