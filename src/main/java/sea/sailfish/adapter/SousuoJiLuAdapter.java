package sea.sailfish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sea.sailfish.adapter.base.BaseListVIewAdapter;
import sea.sailfish.ben.SousuoJILUBen;

/**
 * 搜索历史列表，每行显示一个关键字。
 */
public class SousuoJiLuAdapter extends BaseListVIewAdapter {
    private List<SousuoJILUBen> list;

    public SousuoJiLuAdapter(Context context, List<SousuoJILUBen> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(list.get(position).getCong());
        return view;
    }
}
