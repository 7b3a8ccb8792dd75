/*
 * View helpers: one measures a TextView holding given text, the other logs a view's size.
 */
package sea.sailfish.utils;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class ViewUtil {

    /**
     * 在限定宽高内放入文字后测量TextView，返回{宽, 高}
     */
    public static int[] measureTextViewHeight(TextView textView, String text, int maxWidth, int maxHeight) {
        // The text stays set on the view after measuring; AT_MOST lets the result be smaller than
        // the limits but never larger.
        textView.setText(text);
        textView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        return new int[]{textView.getMeasuredWidth(), textView.getMeasuredHeight()};
    }

    public static void printLayoutSize(View view, String tag) {
        // Both sizes read 0 until the view has been laid out.
        Log.i(tag, "width=" + view.getWidth() + ", height=" + view.getHeight());
    }
}
