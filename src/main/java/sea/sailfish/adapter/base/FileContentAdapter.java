/*
 * Adapts a list of FileLineVO lines into single TextView rows, styling title lines differently
 * from body lines. getView inflates a row only when no recycled view is offered and caches its
 * TextView in a ViewHolder tag. Each bind then sets color and size in both branches, because a
 * recycled view may still carry the other style.
 */
package sea.sailfish.adapter.base;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sea.sailfish.R;
import sea.sailfish.adapterbean.base.FileLineVO;

public class FileContentAdapter extends BaseAdapter {

    private Context context;
    private List<FileLineVO> list;

    public FileContentAdapter(Context context, List<FileLineVO> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_useragreemen_layout, null);
            holder = new ViewHolder();
            holder.protocol = view.findViewById(R.id.protocol);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        FileLineVO ben = list.get(i);
        if (ben.isTitle()) {
            // The size comes from a dimension resource already in pixels, so it is applied with
            // COMPLEX_UNIT_PX to avoid scaling it a second time. Title lines use colorGrey7 with
            // shiliusp, and body lines use colorGrey6 with shiersp.
            holder.protocol.setTextColor(ContextCompat.getColor(context, R.color.colorGrey7));
            holder.protocol.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.shiliusp));
        } else {
            holder.protocol.setTextColor(ContextCompat.getColor(context, R.color.colorGrey6));
            holder.protocol.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.shiersp));
        }

        holder.protocol.setText(ben.getContent());
        return view;
    }

    private class ViewHolder {
        TextView protocol;
    }

}
