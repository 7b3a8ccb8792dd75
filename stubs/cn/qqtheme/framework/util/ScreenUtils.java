// Stand-in for AndroidPicker (cn.qqtheme.framework, not served by any registry): its screen helper.
package cn.qqtheme.framework.util;

import android.content.Context;

public class ScreenUtils {
    public static int widthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
