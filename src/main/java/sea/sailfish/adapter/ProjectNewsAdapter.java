package sea.sailfish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sea.sailfish.R;
import sea.sailfish.adapterbean.ProjectParaVO;

/**
 * 楼盘动态列表：attrName 为更新日期，attrValue 为动态内容。
 */
public class ProjectNewsAdapter extends BaseAdapter {
    private Context context;
    private List<ProjectParaVO> list;

    public ProjectNewsAdapter(Context context, List<ProjectParaVO> list) {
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
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.vo_projectpara_adapter, null);
            holder = new ViewHolder();
            holder.attrName = (TextView) view.findViewById(R.id.attrName);
            holder.attrValue = (TextView) view.findViewById(R.id.attrValue);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.attrName.setText(list.get(position).getAttrName());
        holder.attrValue.setText(list.get(position).getAttrValue());
        return view;
    }

    private class ViewHolder {
        TextView attrName, attrValue;
    }
}
