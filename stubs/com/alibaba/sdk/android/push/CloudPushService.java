// Stand-in for the Alibaba cloud push SDK (not served by any registry): the push service, with the
// calls the app makes. No push server can be had here, so each call answers through its callback.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    void checkPushChannelStatus(CommonCallback callback);

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    String getDeviceId();
}
