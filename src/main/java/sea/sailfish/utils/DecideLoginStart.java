/*
 * Calling equals on the constant lets a null role pass without error, and a null role leads to
 * RedMainActivity like any non-broker role.
 */
package sea.sailfish.utils;

import android.content.Context;
import android.content.Intent;

import sea.sailfish.activity.BrokerMainActivity;
import sea.sailfish.activity.RedMainActivity;
import sea.sailfish.app.App;
import sea.sailfish.app.AppConst;

/**
 * 登录后进入的主界面
 */
public class DecideLoginStart {

    /**
     * 按保存的账号角色选择主界面：经纪人进入 BrokerMainActivity，其他角色进入 RedMainActivity。
     */
    public static Intent getIntr(Context context) {
        if (AppConst.Broker.equals(App.getAccountRole())) {
            return new Intent(context, BrokerMainActivity.class);
        }
        return new Intent(context, RedMainActivity.class);
    }
}
