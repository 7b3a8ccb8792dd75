/*
 * Hosts a four-tab home screen in which each tab bar item, a RelativeLayout holding an icon and a
 * label, decides which of four fragments is visible in R.id.fragent. Fragments are created once
 * and then only hidden or shown. onCreate binds the views, then start highlights the first tab,
 * shows a red dot when NewMessageModule reports new items, and shows HouseDemandFragment. onClick
 * repeats the same grey-all-then-highlight and hide-all-then-show steps for the tapped tab.
 * onResume asks for missing runtime permissions until a request is refused, after which a dialog
 * offers the app settings or closes the screen; onStart launches background services, and the back
 * key needs two presses within two seconds to end the process.
 */
package sea.sailfish.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.fragment.HomeSupplyFragment;
import sea.sailfish.fragment.HouseDemandFragment;
import sea.sailfish.fragment.MineFragment;
import sea.sailfish.fragment.ProjectFragment;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.base.NewMessageModule;
import sea.sailfish.service.base.ExceptionService;
import sea.sailfish.service.base.GetFacilityInformService;
import sea.sailfish.utils.ToastUtil;

public class BrokerMainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each tab fragment is created on its first selection, or adopted in start after recreation,
     * and then kept in its field, so its state survives switching tabs; vistibe hides whichever of
     * the four fields are non-null.
     */
    private
    HomeSupplyFragment
            homeSupplyFragment;
    private
    HouseDemandFragment
            houseDemandFragment;
    private ProjectFragment
            projectFragment;
    private MineFragment mineFragment;
    private FragmentManager fragmentManager;
    private Fragment fragment;
    private RelativeLayout aunt_KH;
    private RelativeLayout aunt_FY;
    private RelativeLayout aunt_XF;
    private RelativeLayout aunt_MY;
    private ImageView image_KH;
    private ImageView image_FY;
    private ImageView image_XF;
    private ImageView image_MY;
    /**
     * Red-dot badges; only roddot_NH is used, and since these fields are not bound in initView,
     * visibleImageView and goneImageView fall back to looking the view up by id when the field is
     * null.
     */
    private ImageView roddot_NH;
    private ImageView roddot_Cu;
    private ImageView roddot_Hy;
    private ImageView roddot_my;
    private TextView text_KH;
    private TextView text_FY;
    private TextView text_XF;

    private TextView text_MY;
    /**
     * Static, so a pending first back press is shared by every instance of this activity until the
     * timer in exitBy2Click clears it.
     */
    private static Boolean isExit = false;
// -------- 要申请的权限-----------

    private boolean isNeedCheck = true;
    /**
     * Tags the request made in checkPermissions so that onRequestPermissionsResult acts only on
     * the answer to that request.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Runtime permissions checked on each resume; checkPermissions asks only for those that
     * findDeniedPermissions returns.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run before start, because start sets icons and colours on the views that
        // initView binds.
        initView();
        start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after a refusal, so the resume that follows the system prompt or a
        // return from settings does not ask again; a new instance of the activity starts with it
        // set.
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }

    }

    private void start() {
        image_KH.setImageDrawable(ContextCompat.getDrawable(BrokerMainActivity.this, R.drawable.icon_custom_selected));
        text_KH.setTextColor(ContextCompat.getColor(BrokerMainActivity.this, R.color.colorGreen5));

        image_FY.setImageDrawable(ContextCompat.getDrawable(BrokerMainActivity.this, R.drawable.icon_housing_default));
        text_FY.setTextColor(ContextCompat.getColor(BrokerMainActivity.this, R.color.colorGrey6));

        image_XF.setImageDrawable(ContextCompat.getDrawable(BrokerMainActivity.this, R.drawable.icon_house_default));
        text_XF.setTextColor(ContextCompat.getColor(BrokerMainActivity.this, R.color.colorGrey6));

        image_MY.setImageDrawable(ContextCompat.getDrawable(BrokerMainActivity.this, R.drawable.icon_mine_default));
        text_MY.setTextColor(ContextCompat.getColor(BrokerMainActivity.this, R.color.colorGrey6));

        // The badge appears only for a positive count, and in this class only selecting the XF tab
        // hides it again.
        int count = new NewMessageModule(this).countNew();
        if (count > 0) {
            visibleImageView(this.roddot_NH, R.id.roddot_NH);
        }

        // fragmentManager is first assigned here, so every onClick branch depends on start having
        // run during onCreate.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // After recreation the tabs' fragments are restored into R.id.fragent; take them up so
        // that none is added twice and vistibe hides them.
        for (Fragment restored : fragmentManager.getFragments()) {
            if (restored instanceof HouseDemandFragment) houseDemandFragment = (HouseDemandFragment) restored;
            if (restored instanceof HomeSupplyFragment) homeSupplyFragment = (HomeSupplyFragment) restored;
            if (restored instanceof ProjectFragment) projectFragment = (ProjectFragment) restored;
            if (restored instanceof MineFragment) mineFragment = (MineFragment) restored;
        }

        // A new fragment is added here, then hidden by vistibe and shown again in the same
        // transaction, so it ends up visible. Hiding all four and then showing one leaves only the
        // chosen fragment of the four shown.
        if (houseDemandFragment == null) {
            houseDemandFragment = new HouseDemandFragment();
            transaction.add(R.id.fragent, houseDemandFragment);

        }
        vistibe(transaction);
        transaction.show(houseDemandFragment);
        transaction.commit();
    }

    /**
     * 置灰
     */
    private void grayd() {
        // Every onClick branch calls this first and then re-highlights only the tapped tab, so one
        // tab looks selected at a time.
        image_KH.setImageDrawable(ContextCompat.getDrawable(BrokerMainActivity.this, R.drawable.icon_custom_default));
        text_KH.setTextColor(ContextCompat.getColor(BrokerMainActivity.this, R.color.colorGrey6));

        image_FY.setImageDrawable(ContextCompat.getDrawable(BrokerMainActivity.this, R.drawable.icon_housing_default));
        text_FY.setTextColor(ContextCompat.getColor(BrokerMainActivity.this, R.color.colorGrey6));

        image_XF.setImageDrawable(ContextCompat.getDrawable(BrokerMainActivity.this, R.drawable.icon_house_default));
        text_XF.setTextColor(ContextCompat.getColor(BrokerMainActivity.this, R.color.colorGrey6));

        image_MY.setImageDrawable(ContextCompat.getDrawable(BrokerMainActivity.this, R.drawable.icon_mine_default));
        text_MY.setTextColor(ContextCompat.getColor(BrokerMainActivity.this, R.color.colorGrey6));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // "1".equals is null-safe, so a launch without the EnterByLogin extra skips the sync
        // service. onStart runs on every return to the foreground, so a login launch starts
        // GetFacilityInformService again each time.
        if ("1".equals(getIntent().getStringExtra("EnterByLogin"))) {
            Intent syncDataIntent = new Intent(this, GetFacilityInformService.class);
            startService(syncDataIntent);
        }
        // ExceptionService is started on every onStart, however the activity was entered.
        Intent exception = new Intent(this, ExceptionService.class);
        startService(exception);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化资源
     */
    private void initView() {
        // The four containers are the click targets; onClick tells them apart by view id, and the
        // icon and label fields are the views it recolours.
        aunt_KH = findViewById(R.id.main_KH_aunt);
        aunt_FY = findViewById(R.id.main_FY_aunt);
        aunt_XF = findViewById(R.id.main_XF_aunt);
        aunt_MY = findViewById(R.id.main_MY_aunt);

        image_KH = findViewById(R.id.main_KH_image);
        image_FY = findViewById(R.id.main_FY_image);
        image_XF = findViewById(R.id.main_XF_image);
        image_MY = findViewById(R.id.main_MY_image);


        text_KH = findViewById(R.id.main_KH_text);
        text_FY = findViewById(R.id.main_FY_text);
        text_XF = findViewById(R.id.main_XF_text);
        text_MY = findViewById(R.id.main_MY_text);

        aunt_KH.setOnClickListener(this);
        aunt_FY.setOnClickListener(this);
        aunt_XF.setOnClickListener(this);
        aunt_MY.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch keeps the same order: grey all tabs, highlight one, hide every created
        // fragment, then show the chosen one, creating and adding it on first use.
        switch (v.getId()) {
            case R.id.main_KH_aunt:
                grayd();
                image_KH.setImageDrawable(ContextCompat.getDrawable(BrokerMainActivity.this, R.drawable.icon_custom_selected));
                text_KH.setTextColor(ContextCompat.getColor(BrokerMainActivity.this, R.color.colorGreen5));


                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (houseDemandFragment == null) {
                    houseDemandFragment = new HouseDemandFragment();
                    transaction.add(R.id.fragent, houseDemandFragment);

                }
                vistibe(transaction);
                transaction.show(houseDemandFragment);

                transaction.commit();
                break;

            case R.id.main_FY_aunt:
                grayd();
                image_FY.setImageDrawable(ContextCompat.getDrawable(BrokerMainActivity.this, R.drawable.icon_housing_selected));
                text_FY.setTextColor(ContextCompat.getColor(BrokerMainActivity.this, R.color.colorGreen5));

                FragmentTransaction transaction1 = fragmentManager.beginTransaction();
                if (homeSupplyFragment == null) {
                    homeSupplyFragment = new HomeSupplyFragment();
                    transaction1.add(R.id.fragent, homeSupplyFragment);

                }
                vistibe(transaction1);
                transaction1.show(homeSupplyFragment);
                transaction1.commit();

                break;
            case R.id.main_XF_aunt:
                grayd();
                // Selecting XF is the only action here that hides the new-message badge shown by
                // start.
                goneImageView(this.roddot_NH, R.id.roddot_NH);
                image_XF.setImageDrawable(ContextCompat.getDrawable(BrokerMainActivity.this, R.drawable.icon_house_selected));
                text_XF.setTextColor(ContextCompat.getColor(BrokerMainActivity.this, R.color.colorGreen5));

                FragmentTransaction transaction2 = fragmentManager.beginTransaction();
                if (projectFragment == null) {
                    projectFragment = new ProjectFragment();
                    transaction2.add(R.id.fragent, projectFragment);

                }
                vistibe(transaction2);
                transaction2.show(projectFragment);
                transaction2.commit();
                break;
            case R.id.main_MY_aunt:
                grayd();
                image_MY.setImageDrawable(ContextCompat.getDrawable(BrokerMainActivity.this, R.drawable.icon_mine_selected));
                text_MY.setTextColor(ContextCompat.getColor(BrokerMainActivity.this, R.color.colorGreen5));

                fragmentManager.beginTransaction();
                FragmentTransaction transaction3 = fragmentManager.beginTransaction();

                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction3.add(R.id.fragent, mineFragment);

                }
                vistibe(transaction3);
                transaction3.show(mineFragment);
                transaction3.commit();
                break;
        }
    }

    /**
     * Hides each fragment that exists, including the one about to be shown. Callers call show
     * afterwards in the same transaction, so the hide-then-show order is what leaves the chosen
     * fragment visible.
     */
    private void vistibe(FragmentTransaction transation) {
        if (houseDemandFragment != null) {
            transation.hide(houseDemandFragment);
        }
        if (homeSupplyFragment != null) {
            transation.hide(homeSupplyFragment);
        }

        if (projectFragment != null) {
            transation.hide(projectFragment);
        }
        if (mineFragment != null) {
            transation.hide(mineFragment);
        }

    }

    /**
     * 监听资源
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResourceEvent(ResourceEvent resourceEvent) {
    }


    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        // The system prompt is requested only when at least one permission is missing; an empty
        // list means no request is made.
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<>();
        for (String perm : permissions) {
            // A permission is listed when it is not granted, or when the system reports that a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Any result other than granted fails the check; for example {GRANTED, DENIED} gives
        // false. An empty array, such as one from a cancelled request, gives true and so shows no
        // dialog.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results carrying any other request code are ignored.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    /**
     * 显示缺失权限提示
     */
    private void showMissingPermissionDialog() {
        // The positive button opens this app's system settings page, and the negative button
        // finishes the activity.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("当前应用缺少必要权限。请点击\"设置\"-\"权限\"-打开所需权限。")

                .setPositiveButton("设置",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                startAppSettings();
                            }
                        })

                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).create();
        dialog.show();
        // The buttons are looked up after show(), because AlertDialog creates them only when the
        // dialog is shown and getButton returns null before that.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI picks this app's own page among the application details settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 连续按两次返回键就退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for any key, and every key returns false; only the back key also
        // goes to exitBy2Click.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * The first press sets isExit, shows the toast and schedules a reset after 2000 ms on the
     * timer's own background thread. A second press inside that window calls System.exit(0),
     * ending the whole process rather than just this activity. For example, presses 1.5 s apart
     * exit, while presses 2.5 s apart only show the toast twice.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            ToastUtil.centered(this, "再按一次退出程序");
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 回复属性值
                }
            }, 2000);
        } else {
            System.exit(0);
        }
    }

    protected void goneImageView(ImageView viewName, int viewId) {
        // Acts only if viewId names an ImageView in the current layout; the passed field is used
        // unless it is null, in which case the view found by id is used.
        if (findViewById(viewId) instanceof ImageView) {
            gongView(viewName == null ? ((ImageView) findViewById(viewId)) : viewName);
        }
    }

    protected void visibleImageView(ImageView viewName, int viewId) {
        if (findViewById(viewId) instanceof ImageView) {
            visibleView(viewName == null ? ((ImageView) findViewById(viewId)) : viewName);
        }
    }

    /**
     * Makes the image visible and sets the drawable as its background, not as its image source;
     * the id lookup stands in for a null field as in goneImageView.
     */
    protected void setImageViewDrawable(ImageView viewName, int viewId, Drawable vaue) {
        if (findViewById(viewId) instanceof ImageView) {
            viewName = viewName == null ? ((ImageView) findViewById(viewId)) : viewName;
            visibleView(viewName);
            viewName.setBackground(vaue);
        }
    }

    protected void visibleView(View view) {
        // These setters change visibility only when it differs from the current value, so repeated
        // calls leave the view untouched.
        if (view.getVisibility() != View.VISIBLE) view.setVisibility(View.VISIBLE);
    }

    protected void gongView(View view) {
        if (view.getVisibility() != View.GONE) view.setVisibility(View.GONE);
    }

    protected void inisibleView(View view) {
        if (view.getVisibility() != View.INVISIBLE) view.setVisibility(View.INVISIBLE);
    }
}
