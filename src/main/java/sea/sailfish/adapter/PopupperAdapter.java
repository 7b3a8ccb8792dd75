/*
 * Uses the platform one-line layout simple_list_item_1, so each string in the list fills that
 * layout's single text view.
 */
package sea.sailfish.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 底部弹出选择框的列表，每个字符串一行（如 相机 / 图库）。
 */
public class PopupperAdapter extends ArrayAdapter<String> {

    public PopupperAdapter(Context context, List<String> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
