/*
 * Binds SupplySummary entries into list rows showing a name, an update date, a service description
 * and a key icon. Each row's child views are kept in a ViewHold stored in the view's tag. Every
 * bind resets visibility and text color, so recycled rows show only the current entry.
 * positionTag, set by the three-argument constructor, picks the one row whose name is drawn in the
 * highlight color.
 */
package sea.sailfish.adapter;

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
import sea.sailfish.module.house.SupplySummary;
import sea.sailfish.utils.StringUtil;

public class HousingLiebiaoAdapter extends BaseAdapter {
    private Context context;
    private List<SupplySummary> list;
    /**
     * The default of -1 matches no position, so adapters built with the two-argument constructor
     * highlight nothing.
     */
    private int positionTag = -1;

    public HousingLiebiaoAdapter(Context context, List<SupplySummary> list) {
        this.context = context;
        this.list = list;
    }

    public HousingLiebiaoAdapter(Context context, List<SupplySummary> list, int positionTag) {
        this.context = context;
        this.list = list;
        this.positionTag = positionTag;
    }

    /**
     * Swaps in the new list by reference and redraws; the highlighted index stays the same even if
     * the entries at it change.
     */
    public void updataUI(List<SupplySummary> list) {
        this.list = list;
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.housingrwsou_liebiao, null);
            viewHold.housing_name = convertView.findViewById(R.id.housing_name);
            viewHold.housing_updata_tiem = convertView.findViewById(R.id.housing_updata_tiem);
            viewHold.housing_yaoqiu = convertView.findViewById(R.id.housing_yaoqiu);
            viewHold.housing_leibiao_fg_duan = convertView.findViewById(R.id.housing_leibiao_fg_duan);
            viewHold.ishaseKey = convertView.findViewById(R.id.ishaseKey);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        SupplySummary ssy = list.get(position);
        // Only the first row hides housing_leibiao_fg_duan; the else branch brings it back on
        // views recycled from row 0.
        if (position == 0) {
            viewHold.housing_leibiao_fg_duan.setVisibility(View.GONE);
        } else {
            viewHold.housing_leibiao_fg_duan.setVisibility(View.VISIBLE);
        }
        String name = ssy.getName();
        if (StringUtil.isNullOrEmpty(name)) {
            name = "(未知)";
        }
        // ishaseKey is visible only for entries whose isHasKey() returns true, and it is reset on
        // every bind.
        if (ssy.isHasKey()) {
            viewHold.ishaseKey.setVisibility(View.VISIBLE);
        } else {
            viewHold.ishaseKey.setVisibility(View.GONE);
        }
        viewHold.housing_name.setText(name);
        // Default grey is set first and is replaced by colorGreen5 only when positionTag equals
        // this row. For example, positionTag 2 colors row 2 green and resets all other rows to
        // grey.
        int textColor = ContextCompat.getColor(context, R.color.colorGrey7);
        if (positionTag == position) {
            textColor = ContextCompat.getColor(context, R.color.colorGreen5);
        }
        viewHold.housing_name.setTextColor(textColor);
        viewHold.housing_updata_tiem.setText(ssy.getUpdateAtString());
        viewHold.housing_yaoqiu.setText(ssy.getServiceDescription());
        return convertView;
    }

    private class ViewHold {
        private ImageView ishaseKey;
        private TextView housing_name, housing_updata_tiem, housing_yaoqiu;
        private View housing_leibiao_fg_duan;
    }
}
