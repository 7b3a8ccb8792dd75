/*
 * Makes the grid measure all of its rows, so a parent scroll view does the scrolling instead of
 * the grid.
 */
package sea.sailfish.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 自定义GridView，放在ScrollView中时按全部内容的高度显示，不再自身滚动
 */
public class PhotoGridView extends GridView {

    public PhotoGridView(Context context) {
        super(context);
    }

    public PhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度取最大值（AT_MOST），使所有行都被测量出来
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
