// Stand-in for the Alibaba cloud push SDK (not served by any registry). It keeps a device id that
// is stable for the install and the bound account; register, checkPushChannelStatus ("on", or the
// system property push.channel), bindAccount and unbindAccount answer through their callbacks.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("push", Context.MODE_PRIVATE);
        if (prefs.getString("deviceId", null) == null) {
            prefs.edit().putString("deviceId", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void register(Context context, CommonCallback callback) {
            // Answers at once on the calling thread with the stored device id, where the SDK
            // registers with its server and calls back later.
            callback.onSuccess(getDeviceId());
        }

        @Override
        public void checkPushChannelStatus(CommonCallback callback) {
            callback.onSuccess(System.getProperty("push.channel", "on"));
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            // Only stores the account on the device, where the SDK binds it on the push server.
            prefs.edit().putString("account", account).commit();
            callback.onSuccess(account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            prefs.edit().remove("account").commit();
            callback.onSuccess("");
        }

        @Override
        public String getDeviceId() {
            return prefs.getString("deviceId", null);
        }
    };
}
