/*
 * Shows a list of ListViewItemVO entries as selectable rows, each with a choice icon, its value
 * text and a top divider. upDateUI swaps the whole list and refreshes. getView reuses a cached
 * ViewHolder and rebinds every field on each call, so recycled rows never keep a previous item's
 * state.
 */
package sea.sailfish.adapter.common;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sea.sailfish.R;
import sea.sailfish.activity.common.ListViewItemVO;

public class ListviewChoiceAdapter extends BaseAdapter {
    private Context context;
    private List<ListViewItemVO> list;

    public ListviewChoiceAdapter(Context context, List<ListViewItemVO> list) {
        this.context = context;
        this.list = list;
    }

    public void upDateUI(List<ListViewItemVO> list) {
        this.list = list;
        this.notifyDataSetChanged();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolde;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.component_listviewitem_choice, null);
            viewHolde = new ViewHolder();
            viewHolde.choiceView = view.findViewById(R.id.choiceView);
            viewHolde.valueView = view.findViewById(R.id.valueView);
            viewHolde.topLine = view.findViewById(R.id.topLine);
            view.setTag(viewHolde);
        } else {
            viewHolde = (ViewHolder) view.getTag();
        }
        ListViewItemVO ds = list.get(i);
        {
            // The first row hides its top divider so the list starts without a line, and every
            // later row shows it. Both branches set it explicitly because views are recycled.
            if (i == 0) {
                viewHolde.topLine.setVisibility(View.GONE);
            } else {
                viewHolde.topLine.setVisibility(View.VISIBLE);
            }

            // Selected items get the multiselect-selected drawable and unselected ones the default
            // radio drawable. The icon is replaced on every bind, so selection state lives only in
            // the ListViewItemVO objects.
            int iconRes = ds.isSelected() ? R.drawable.btn_multiselect_selected : R.drawable.btn_radio_default;
            viewHolde.choiceView.setImageDrawable(ContextCompat.getDrawable(context, iconRes));

            viewHolde.valueView.setText(ds.getValue());
        }
        return view;
    }

    private class ViewHolder {
        ImageView choiceView;
        TextView valueView;
        View topLine;
    }
}
