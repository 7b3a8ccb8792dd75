/*
 * Shows ProjectParaVO entries as name/value rows with alternating backgrounds. getView reuses rows
 * through a ViewHolder in the view's tag and writes the entry's attribute name and value on each
 * bind. The list is fixed at construction, and nothing in this class replaces it.
 */
package sea.sailfish.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sea.sailfish.R;
import sea.sailfish.adapterbean.ProjectParaVO;

public class ProjectParameAadapter extends BaseAdapter {
    private Context context;
    private List<ProjectParaVO> list;

    public ProjectParameAadapter(Context context, List<ProjectParaVO> list) {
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
            holder.attrName = view.findViewById(R.id.attrName);
            holder.attrValue = view.findViewById(R.id.attrValue);
            holder.relative_aunt = view.findViewById(R.id.relative_aunt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Even positions get colorGrey1 and odd ones get colorWhite, so rows 0, 2 and 4 are grey.
        // Both branches run on every bind, so recycled rows take the color of their new position.
        if (position % 2 == 0) {
            holder.relative_aunt.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGrey1));
        } else {
            holder.relative_aunt.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
        }
        holder.attrName.setText(list.get(position).getAttrName());
        holder.attrValue.setText(list.get(position).getAttrValue());
        return view;
    }

    private class ViewHolder {
        TextView attrName, attrValue;
        RelativeLayout relative_aunt;
    }


}
