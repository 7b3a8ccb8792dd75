/*
 * Splash screen that starts a data-fetch service and, after one second, routes to the greeter on
 * first run or to login or the main flow afterwards. The first-run flag lives under "isFirstRun"
 * in the private "share" preferences and is cleared at once. So the greeter path is taken only
 * while that key is missing or true. Later runs go through skipMain, which starts more services,
 * looks up the city and picks the next screen from the stored token.
 */
package sea.sailfish.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;

import sea.sailfish.R;
import sea.sailfish.activity.base.GreeterActivity;
import sea.sailfish.activity.base.LoginActivity;
import sea.sailfish.amaplocation.GDLocationUtil;
import sea.sailfish.app.App;
import sea.sailfish.service.base.ExceptionService;
import sea.sailfish.service.base.GetFacilityInformService;
import sea.sailfish.service.house.ModelFetchService;
import sea.sailfish.utils.DecideLoginStart;
import sea.sailfish.utils.StringUtil;

/**
 * Name：启动页
 */
public class StartActivity extends AppCompatActivity {

    // 闪屏时间
    private final static int SPLASH_LENGTH = 1000;

    // 延迟控制
    private Handler handler = new Handler();
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //启动数据获取消息
        Intent intent =new Intent(this, GetFacilityInformService.class);
        startService(intent);
        /*判断是否是第一次使用*/
        //生成一个SharedPreferences对象
        SharedPreferences preferences=getSharedPreferences("share",MODE_PRIVATE);
        // A default of true means a missing key, as on a fresh install or after data is cleared,
        // counts as a first run.
        boolean ifFirstRun=preferences.getBoolean("isFirstRun",true);
        //生成对应SharedPreferences.Editor对象
        SharedPreferences.Editor editor=preferences.edit();
        if (ifFirstRun){
            Log.i("debug","第一次运行");
            editor.putBoolean("isFirstRun",false);
            // commit writes synchronously, so the flag is stored before the delayed jump; on this
            // path skipMain never runs, so the exception service, model fetch and city lookup are
            // skipped.
            editor.commit();
            skipGree();
        }else{
            Log.i("debug","不是第一次运行");
            skipMain();
        }
    }


    public void skipGree() {
        // Both paths wait SPLASH_LENGTH (1000 ms) on this main-thread Handler; finish drops the
        // splash so Back does not return to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(StartActivity.this, GreeterActivity.class);
                startActivity(intent);
                finish();
            }
        }, SPLASH_LENGTH);
    }

    public void skipMain() {
        //启动异常捕捉
        Intent intent = new Intent(this, ExceptionService.class);
        startService(intent);
        if (App.isLogin()){
            //启动数据获取动态模型
            Intent modelfet =new Intent(this,ModelFetchService.class);
            startService(modelfet);
        }
        // getCityname returns the city field as it is at return, which is set only when the fix is
        // already there; a fix that arrives later is written by the listener. cityname is written
        // only when the value is non-empty.
        if (!StringUtil.isNullOrEmpty(getCityname())) {
            // getCityname is called a second time here, which issues another location request
            // through GDLocationUtil.
            App.setString("cityname", getCityname());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // An empty or null token leads to login; otherwise DecideLoginStart chooses the
                // screen, and a null result from it falls back to login as well.
                if (TextUtils.isEmpty(App.fetchToken())) {
                    intent = new Intent(StartActivity.this, LoginActivity.class);
                } else {
                    intent = DecideLoginStart.getIntr(StartActivity.this);
                    if (intent == null) {
                        intent = new Intent(StartActivity.this, LoginActivity.class);
                    }
                }
                startActivity(intent);
                finish();
            }
        }, SPLASH_LENGTH);
    }

    //获取城市名
    private String getCityname() {
        GDLocationUtil.getLocation(new GDLocationUtil.MyLocationListener() {

            @Override
            public void result(AMapLocation location) {
                // city is shared between this listener and the return of getCityname, and it stays
                // null until a listener call has set it.
                city = location.getCity();
                Log.i("定位请求","请求返回地址"+city);
                if (!StringUtil.isNullOrEmpty(city)) {
                    App.setString("cityname", city);
                }
            }
        });

        return city;
    }
}
