/*
 * Hosts a three-tab home screen in which tapping a tab bar item greys all tabs, highlights the
 * tapped one and swaps R.id.fragent to that tab's fragment with replace. Only the current fragment
 * is kept, in a single field, so leaving a tab drops its fragment and returning to it builds a new
 * instance. onCreate binds the views, then start shows HouseDemandFragment under the highlighted
 * KH tab. The back key needs two presses within two seconds to end the process.
 */
package sea.sailfish.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import sea.sailfish.R;
import sea.sailfish.fragment.HouseDemandFragment;
import sea.sailfish.fragment.MineFragment;
import sea.sailfish.fragment.ProjectFragment;
import sea.sailfish.utils.ToastUtil;

public class RedMainActivity extends AppCompatActivity implements View.OnClickListener {

    //创建需要的实例
    private RelativeLayout aunt_KH;
    private RelativeLayout aunt_XF;
    private RelativeLayout aunt_MY;
    private ImageView image_KH;
    private ImageView image_XF;
    private ImageView image_MY;
    private TextView text_KH;
    private TextView text_XF;
    private TextView text_MY;
    /**
     * Holds the selected tab's fragment; onClick reuses it only when its type matches the tapped
     * tab and otherwise creates a new one.
     */
    private Fragment fragment;
    private FragmentManager fragmentManager;
    /**
     * Shared by start and onClick; each use begins a new transaction, since a committed
     * transaction cannot be committed again.
     */
    private FragmentTransaction transaction;

    /**
     * Static, so a pending first back press is shared by every instance of this activity until the
     * timer in exitBy2Click clears it.
     */
    private static Boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_zong_main);
        // initView must run first, because start styles the views that initView binds.
        initView();
        start();
    }

    private void start() {
        image_KH.setImageDrawable(ContextCompat.getDrawable(RedMainActivity.this, R.drawable.icon_custom_selected));
        text_KH.setTextColor(ContextCompat.getColor(RedMainActivity.this, R.color.colorGreen5));

        image_XF.setImageDrawable(ContextCompat.getDrawable(RedMainActivity.this, R.drawable.icon_house_default));
        text_XF.setTextColor(ContextCompat.getColor(RedMainActivity.this, R.color.colorGrey6));

        image_MY.setImageDrawable(ContextCompat.getDrawable(RedMainActivity.this, R.drawable.icon_mine_default));
        text_MY.setTextColor(ContextCompat.getColor(RedMainActivity.this, R.color.colorGrey6));

        fragment = new HouseDemandFragment();
        // fragmentManager is assigned here and used by every onClick branch, so start must run
        // before any tab is tapped.
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // replace() here too, so a fragment restored after recreation is removed rather than left
        // under the new one, and the content matches the highlighted KH tab.
        transaction.replace(R.id.fragent, fragment);
        transaction.commit();
    }

    /**
     * 初始化资源
     */
    private void initView() {
        aunt_KH = findViewById(R.id.main_KH_aunt);
        aunt_XF = findViewById(R.id.main_XF_aunt);
        aunt_MY = findViewById(R.id.main_MY_aunt);

        image_KH = findViewById(R.id.main_KH_image);
        image_XF = findViewById(R.id.main_XF_image);
        image_MY = findViewById(R.id.main_MY_image);


        text_KH = findViewById(R.id.main_KH_text);
        text_XF = findViewById(R.id.main_XF_text);
        text_MY = findViewById(R.id.main_MY_text);

        aunt_KH.setOnClickListener(this);
        aunt_XF.setOnClickListener(this);
        aunt_MY.setOnClickListener(this);

    }

    /**
     * 置灰
     */
    private void grayd() {
        // Each onClick branch calls this first and then re-highlights only the tapped tab.
        image_KH.setImageDrawable(ContextCompat.getDrawable(RedMainActivity.this, R.drawable.icon_custom_default));
        text_KH.setTextColor(ContextCompat.getColor(RedMainActivity.this, R.color.colorGrey6));

        image_XF.setImageDrawable(ContextCompat.getDrawable(RedMainActivity.this, R.drawable.icon_house_default));
        text_XF.setTextColor(ContextCompat.getColor(RedMainActivity.this, R.color.colorGrey6));

        image_MY.setImageDrawable(ContextCompat.getDrawable(RedMainActivity.this, R.drawable.icon_mine_default));
        text_MY.setTextColor(ContextCompat.getColor(RedMainActivity.this, R.color.colorGrey6));
    }

    @Override
    public void onClick(View v) {
        // Each branch greys all tabs, highlights the tapped one and replaces the container's
        // fragment. Tapping the tab that is already selected passes the same fragment to replace
        // instead of creating a new one.
        switch (v.getId()) {
            case R.id.main_KH_aunt:
                grayd();
                image_KH.setImageDrawable(ContextCompat.getDrawable(RedMainActivity.this, R.drawable.icon_custom_selected));
                text_KH.setTextColor(ContextCompat.getColor(RedMainActivity.this, R.color.colorGreen5));

                transaction = fragmentManager.beginTransaction();
                if (!(this.fragment instanceof HouseDemandFragment)) {
                    fragment = new HouseDemandFragment();
                }
                transaction.replace(R.id.fragent, this.fragment);
                transaction.commit();
                break;


            case R.id.main_XF_aunt:
                grayd();
                image_XF.setImageDrawable(ContextCompat.getDrawable(RedMainActivity.this, R.drawable.icon_house_selected));
                text_XF.setTextColor(ContextCompat.getColor(RedMainActivity.this, R.color.colorGreen5));

                transaction = fragmentManager.beginTransaction();
                if (!(fragment instanceof ProjectFragment)) {
                    fragment = new ProjectFragment();
                }
                transaction.replace(R.id.fragent, fragment);
                transaction.commit();
                break;
            case R.id.main_MY_aunt:
                grayd();
                image_MY.setImageDrawable(ContextCompat.getDrawable(RedMainActivity.this, R.drawable.icon_mine_selected));
                text_MY.setTextColor(ContextCompat.getColor(RedMainActivity.this, R.color.colorGreen5));

                transaction = fragmentManager.beginTransaction();
                if (!(fragment instanceof MineFragment)) {
                    fragment = new MineFragment();
                }
                transaction.replace(R.id.fragent, fragment);
                transaction.commit();
                break;
        }
    }

    /**
     * 连续按两次返回键就退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * A second back press within 2000 ms of the first calls System.exit(0) and ends the whole
     * process. Otherwise the timer's background thread resets isExit, and the next press only
     * shows the toast again.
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
}
