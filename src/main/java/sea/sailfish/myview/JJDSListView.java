/*
 * A ListView that records which row a touch starts on. When the finger lifts, or the gesture is
 * cancelled, over a different row, it swallows that event so the start row never receives it. Move
 * events are not forwarded to ListView and report false. Down events and all other actions go
 * through the normal ListView dispatch.
 */
package sea.sailfish.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** 自定义ListView重写dispatchTouchEvent事件
 * 从自定义的ListView上面得到Item的position
 */
public class JJDSListView extends ListView {
    /**
     * Row index under the last ACTION_DOWN, compared at UP or CANCEL with the row under the
     * pointer; pointToPosition gives INVALID_POSITION when the point is over no row.
     */
    private int mPosition;

    public JJDSListView(Context context) {
        super(context);
    }

    public JJDSListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JJDSListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent = false;
        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: // 開始觸摸
                // 算出item的position
                mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // 让父控件(listview)的手势也再走一遍
                dispatchTouchEvent = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE: // 滑动中
                break;
            case MotionEvent.ACTION_CANCEL: // 中断事件
            case MotionEvent.ACTION_UP: // 触摸完成
                int currentPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Example: down on row 3 and up on row 3 passes to ListView as usual; down on row
                // 3 and up on row 5 clears the pressed state and returns true, so ListView never
                // sees the UP.
                if (currentPosition == mPosition) { // 移動後の位置とDOWNの位置とが同じ
                    dispatchTouchEvent = super.dispatchTouchEvent(ev);
                } else { // 移動後の位置とDOWNの位置とが異なる
                    this.setPressed(false);
                    invalidate();
                    return true; // TRUEで上に手動で返して親の dispatchTouchEvent に届かないようにすれば OK
                }
                break;
            default:
                dispatchTouchEvent = super.dispatchTouchEvent(ev);
                break;
        }
        return dispatchTouchEvent;
    }
}
