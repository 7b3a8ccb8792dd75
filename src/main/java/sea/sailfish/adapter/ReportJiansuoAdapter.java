package sea.sailfish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sea.sailfish.adapter.base.BaseListVIewAdapter;
import sea.sailfish.adapterbean.ReportJiansuoBen;

/**
 * 报备时检索到的客户列表，每行显示姓名和电话。
 */
public class ReportJiansuoAdapter extends BaseListVIewAdapter {
    private List<ReportJiansuoBen> list;

    public ReportJiansuoAdapter(Context context, List<ReportJiansuoBen> list) {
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
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ReportJiansuoBen ben = list.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(ben.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(ben.getPhont());
        return view;
    }
}
