/*
 * Converts dp to pixels by the screen density, rounded: 10dp at density 2.75 gives 27.5 + 0.5,
 * which truncates to 28 pixels.
 */
package sea.sailfish.utils;

import android.content.Context;

/**
 * dp与像素的换算
 */
public class ResolutionRatioConvent {

    public static int dp2px(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
