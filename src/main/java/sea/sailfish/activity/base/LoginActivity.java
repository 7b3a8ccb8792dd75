/*
 * Phone-and-code login screen. A valid phone number is posted to /api/login/code and the uuid in
 * the reply is kept. The uuid, phone and six-digit code are then posted to /api/login/verify.
 * Replies and request-layer failures arrive as Messages on MyHandler, which either stores the uuid
 * or routes a saved token, opening the start screen only for brokers. A countdown Runnable on the
 * same handler locks the resend link meanwhile. Location permissions are checked on each resume
 * until a denial shows the settings dialog, and back must be pressed twice within two seconds to
 * exit the process.
 */
package sea.sailfish.activity.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import sea.sailfish.R;
import sea.sailfish.amaplocation.GDLocationUtil;
import sea.sailfish.app.App;
import sea.sailfish.service.base.AccountProfileService;
import sea.sailfish.service.base.GetFacilityInformService;
import sea.sailfish.service.common.RequestService;
import sea.sailfish.service.common.SuccessCallback;
import sea.sailfish.service.house.ModelFetchService;
import sea.sailfish.utils.DecideLoginStart;
import sea.sailfish.utils.FormUtil;
import sea.sailfish.utils.MapUtil;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.PhoneNoUtil;
import sea.sailfish.utils.ToastUtil;

/**
 * 登录页
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code shared by checkPermissions and onRequestPermissionsResult; a result carrying
     * any other code is ignored.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Static, so the pending double-back state is shared by every instance; the first back press
     * sets it and a Timer thread clears it two seconds later.
     */
    private static Boolean isExit = false;
    /**
     * Message.what values read by MyHandler: ACTION_CODE carries the uuid in obj, and
     * ACTION_VERIFY follows a token that was saved.
     */
    private static final int ACTION_CODE = 1;
    private static final int ACTION_VERIFY = 2;
    private MyCache myache;
    private ImageView image_number;
    private ImageView image_code;
    //输入框
    private EditText number;
    private EditText code;
    //获取验证码
    private TextView gain_code;
    private LinearLayout loginbutt;
    private TextView login_login;
    private TextView user_agreement;
    //城市
    private String city;
    /**
     * Countdown counter: 61 gives a first label of 60 seconds, and mRunnable restores 61 whenever
     * a countdown ends.
     */
    private int remainSeconds = 61;
    private String numbertext = null;
    private String codetext = null;
    /**
     * Set only from an ACTION_CODE reply and cleared when the verify step finds no token; the
     * login button refuses to send while it is null.
     */
    private String uuid = null;
    //权限
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Created during activity construction with no looper argument, so it binds to the main thread
     * and handleMessage may touch views; it also runs the countdown.
     */
    private Handler myhandler = new MyHandler();
    private ToastUtil toastUtil = new ToastUtil(this);

    //view
    private View login_FGView1, login_FGView2;
    /**
     * Turned off after a denied request so that returning from the settings page does not prompt
     * again in onResume.
     */
    private boolean isNeedCheck = true;

    /**
     * Runs once per second on myhandler. Trace: with 61 the label reads 60 seconds and the counter
     * drops to 60. At 1 the label reads 0 and the counter drops to 0. The next run re-enables the
     * link and resets to 61, so the link stays locked for about 61 seconds.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            gain_code.setText(remainSeconds + "秒倒计时");
            if (remainSeconds > 0) {
                gain_code.setEnabled(false);
                gain_code.setText(remainSeconds - 1 + "秒后重发");
                gain_code.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.colorGrey4));
                // Reposts itself; the chain ends only in the else branch or when onDestroy removes
                // the callback.
                myhandler.postDelayed(mRunnable, 1000);
            } else {
                myhandler.removeCallbacks(mRunnable);
                gain_code.setText("获取验证码");
                gain_code.setEnabled(true);
                gain_code.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.colorGreen5));
                remainSeconds = 61;
                return;
            }
            // The decrement runs only while counting, so the next countdown starts again at 61.
            remainSeconds--;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        initVIew();
        // The login button starts disabled; only the code field's watcher enables it.
        setButtonBack(false);
        initClicklist();
        // Only an extra of exactly 1 starts the device information service; a missing extra reads
        // as -1.
        int inInt = getIntent().getIntExtra("myLogAt", -1);
        if (inInt == 1) {   //进行设备信息获取请求
            Intent getFacil = new Intent(LoginActivity.this, GetFacilityInformService.class);
            startService(getFacil);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after each return to the screen, including from the settings page, so this
        // re-checks until a denial clears isNeedCheck.
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
    }

    private void getCity() {
        // Asynchronous: city keeps its previous value, null at first, until the location callback
        // fires.
        GDLocationUtil.getLocation(new GDLocationUtil.MyLocationListener() {
            @Override
            public void result(AMapLocation location) {
                city = location.getCity();
                Log.i("新房定位请求", "请求返回地址" + city);
            }
        });
    }

    //登陆后进行请求
    private void getXFMess() {
        // Started after a successful broker login, right after the start screen is launched.
        Intent modelfet = new Intent(LoginActivity.this, ModelFetchService.class);
        startService(modelfet);
    }

    private void initClicklist() {
        loginbutt.setOnClickListener(this);
        gain_code.setOnClickListener(this);
        number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    image_number.setImageDrawable(ContextCompat.getDrawable(LoginActivity.this, R.drawable.icon_client_selected));
                    login_FGView1.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.colorGreen5));
                } else {
                    // Spaces are stripped before storing, so "138 0013 8000" is kept as
                    // "13800138000"; the icon falls back to the default only when the field is
                    // left empty.
                    numbertext = number.getText().toString().replace(" ", "");
                    login_FGView1.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.colorGrey3));
                    if (TextUtils.isEmpty(numbertext))
                        image_number.setImageDrawable(ContextCompat.getDrawable(LoginActivity.this, R.drawable.icon_client_default));
                }
            }
        });
        code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    image_code.setImageDrawable(ContextCompat.getDrawable(LoginActivity.this, R.drawable.icon_verification_selected));
                    login_FGView2.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.colorGreen5));
                } else {
                    codetext = code.getText().toString();
                    login_FGView2.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.colorGrey3));
                    if (TextUtils.isEmpty(codetext))
                        image_code.setImageDrawable(ContextCompat.getDrawable(LoginActivity.this, R.drawable.icon_verification_default));
                }
            }
        });
        // Re-evaluates the button on every edit of the code field: it is enabled only when the
        // phone passes PhoneNoUtil and the code is exactly 6 characters, so 5 or 7 characters
        // disable it.
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                codetext = code.getText().toString();
                if (isPhoneNoValid() && codetext.length() == 6) {
                    setButtonBack(true);
                } else {
                    setButtonBack(false);
                }
            }
        });
    }


    private void initVIew() {
        image_number = findViewById(R.id.login_image_number);
        image_code = findViewById(R.id.login_image_code);
        number = findViewById(R.id.login_number);
        code = findViewById(R.id.login_code);
        gain_code = findViewById(R.id.login_huocode);
        loginbutt = findViewById(R.id.login_button);
        login_FGView1 = findViewById(R.id.login_FGView1);
        login_FGView2 = findViewById(R.id.login_FGView2);
        login_login = findViewById(R.id.login_login);
        user_agreement = findViewById(R.id.user_agreement);
        myache = MyCache.get(this);
        user_agreement.setOnClickListener(this);
        FormUtil.setPhoneMask(number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_agreement:
                Intent usetInt = new Intent(this, FileContentActivity.class);
                usetInt.putExtra("contentType", "EULA");
                startActivity(usetInt);
                break;
            case R.id.login_huocode:
                // The location lookup starts on every tap, valid number or not. With a valid
                // number the countdown starts before the request is sent, and isPhoneNoValid has
                // just refreshed numbertext for callApiGetCode.
                getCity();
                if (isPhoneNoValid()) {
                    //倒计时显示
                    myhandler.post(mRunnable);
                    callApiGetCode();
                } else {
                    toastUtil.show("请输入有效的手机号!");
                }
                break;
            case R.id.login_button:
                if (isPhoneNoValid()) {
                    // A null uuid means no code reply has arrived yet, or the last verify found no
                    // token.
                    if (uuid == null) {
                        toastUtil.show("请获取新的验证码!");
                        return;
                    }
                    //验证通过，跳转处理
                    code.setFocusable(true);
                    code.setFocusableInTouchMode(true);
                    code.requestFocus();
                    code.findFocus();
                    // Sends numbertext just refreshed by isPhoneNoValid, and codetext as last
                    // captured by the code field's watcher or focus listener.
                    callApiLoginVerify();
                } else {
                    toastUtil.show("请输入有效的手机号!");
                }
                break;
        }
    }

    private void callApiLoginVerify() {
        final Map<String, Object> postModel = MapUtil.make().add("phone", numbertext).add("uuid", uuid).add("code", codetext).dict();
        String url = "/api/login/verify";
        RequestService.postObjectAsync(url, postModel, myhandler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                Message message = new Message();
                // depositToken's boolean picks the message: true gives ACTION_VERIFY, and false
                // gives what 5, which MyHandler reports as a failed login.
                boolean tokenSaved = App.depositToken((String) data.get("token"), numbertext);
                if (tokenSaved) {
                    message.what = ACTION_VERIFY;
                } else {    //解析token 保存失败
                    message.what = 5;
                }
                myhandler.sendMessage(message);
            }
        });
    }

    /**
     * 请求获取验证信息
     */
    private void callApiGetCode() {
        // The code field stays disabled with a waiting hint until the ACTION_CODE reply re-enables
        // it.
        code.setEnabled(false);
        code.setHint(R.string.getCode);
        final Map<String, Object> postModel = MapUtil.make().add("phone", numbertext).dict();
        String url = "/api/login/code";
        // myhandler is handed to the request layer as well, and the success callback posts
        // ACTION_CODE with the returned uuid as obj.
        RequestService.postObjectAsync(url, postModel, myhandler, new SuccessCallback() {
            @Override
            public void onResponse(HashMap<String, Object> data) throws IOException {
                Message message = new Message();
                message.what = ACTION_CODE;
                message.obj = data.get("uuid");
                myhandler.sendMessage(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued countdown step so the runnable no longer updates views of this
        // destroyed activity.
        myhandler.removeCallbacks(mRunnable);
    }

    private boolean isPhoneNoValid() {
        // Also refreshes numbertext with spaces removed, so every validity check doubles as a read
        // of the phone field.
        numbertext = number.getText().toString().replace(" ", "");
        return PhoneNoUtil.isValid(numbertext);
    }

    private void setButtonBack(boolean isEvis) {
        if (isEvis) {
            loginbutt.setEnabled(true);
            loginbutt.setBackground(ContextCompat.getDrawable(this, R.drawable.login_button_back));
            login_login.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        } else {
            loginbutt.setEnabled(false);
            loginbutt.setBackground(ContextCompat.getDrawable(this, R.drawable.login_butt_not));
            login_login.setTextColor(ContextCompat.getColor(this, R.color.colorGrey4));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); //调用双击退出函数
        }
        // super.onKeyDown is never called and false is returned for every key, so the activity's
        // own key handling does not run from here.
        return false;
    }

    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            toastUtil.show("再按一次退出程序");
            // A new Timer is created for each first press, and its task only clears the flag after
            // 2000 ms; a second press before then ends the whole process through System.exit(0).
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; //取消退出
                }
            }, 2000); // 2秒后重置退出标记
        } else {
            System.exit(0);
        }
    }

    /*运行时权限*/

    private void checkPermissions(String... permissions) {
        // A non-empty list is requested in one call; if every permission is already granted,
        // nothing is requested.
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (needRequestPermissonList != null && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 检测是否说有的权限都已经授权
     *
     * @param grantResults
     * @return
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty grantResults array, as when a request is interrupted, passes as granted and
        // shows no dialog.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(perm);
            } else {
                // A granted permission is requested again only when the rationale check returns
                // true.
                if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, perm)) {
                    needRequestPermissonList.add(perm);
                }
            }
        }
        return needRequestPermissonList;
    }


    /**
     * 系统请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                // Set only on denial, so a fully granted result keeps the check running on later
                // resumes.
                isNeedCheck = false;
            }
        }
    }

    private void showMissingPermissionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("当前应用缺少必要权限。请点击\"设置\"-\"权限\"-打开所需权限。")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes this screen instead of continuing without location.
                        finish();
                    }
                }).create();
        dialog.show();
        // Buttons are coloured after show() because AlertDialog.getButton returns null until the
        // dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page, where the user can grant the
        // permissions.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches first on arg1 and only then on what. Messages built in this class leave
            // arg1 at 0, so they reach the default branch. The two network failures only toast.
            switch (msg.arg1) {
                case RequestService.NETWORK_FAILURE:
                    toastUtil.show("网络连接失败");
                    break;
                case RequestService.NETWORK_REQUEST_FAILURE:
                    toastUtil.show("网络请求失败");
                    break;
                case RequestService.API_RESULT_ERROR: //失败验证，之后继续按 msg.what 处理
                    codetext = null;
                    code.setTag("");
                    toastUtil.show(msg.obj.toString());
                default:
                    switch (msg.what) {
                        case ACTION_CODE:   //请求获取验证信息后进行处理
                            code.setEnabled(true);
                            code.setHint(R.string.inputCode);
                            uuid = (String) msg.obj;
                            code.requestFocus();
                            break;
                        case ACTION_VERIFY: //解析token成功后跳转
                            // A token stored by depositToken is required. Only brokers proceed;
                            // for others the account and ts data are cleared and the screen stays
                            // open.
                            if (App.fetchToken() != null) {
                                try {
                                    if (App.isBroker()) {
                                        Intent accountProfileIntent = new Intent(LoginActivity.this, AccountProfileService.class);
                                        startService(accountProfileIntent);
                                        //进入主界面
                                        Intent intent = DecideLoginStart.getIntr(LoginActivity.this);
                                        intent.putExtra("EnterByLogin", "1");
                                        startActivity(intent);
                                        getXFMess();
                                        LoginActivity.this.finish();
                                    } else {    //不是经纪人进行清除
                                        App.clearAccountData();
                                        App.clearTsData();
                                        ToastUtil.centered(LoginActivity.this, "当前仅支持经纪人，其他功能陆续开放");
                                    }
                                } catch (Exception e) {
                                    // Any exception while routing clears only the code, keeping
                                    // phone and uuid so the user can retry with a new code entry.
                                    codetext = null;
                                    code.setTag("");
                                    toastUtil.show("对不起！登录错误");
                                }
                            } else {
                                // With no token the whole attempt is reset, so the next login
                                // needs a new code request.
                                codetext = null;
                                numbertext = null;
                                uuid = null;
                                code.setTag("");
                                toastUtil.show(msg.obj.toString());
                            }
                            break;
                        // what 3 locks the code field and asks the user to request a new code.
                        case 3:
                            code.setEnabled(false);
                            code.setHint("请重新获取");
                            Log.i("TAG", "获取的验证码");
                            break;
                        case 5:     //解析token失败
                            Log.i("TAG", "token解析失败" + msg.obj);
                            ToastUtil.centered(LoginActivity.this, "登录失败，请重新登录！");
                            break;
                    }
                    break;
            }
        }
    }
}
