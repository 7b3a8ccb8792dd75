/*
 * Lists DemandSummary entries for selection, showing name, phone, update date and demand text, and
 * colors one row's name to mark it. The marked row is set by positionTag, which is given at
 * construction. The two-argument constructor leaves it at -1, so no row matches. getView reuses
 * rows through a ViewHolder in the view tag and uses a LayoutInflater cached in a field by the
 * constructor.
 */
package sea.sailfish.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sea.sailfish.R;
import sea.sailfish.module.house.DemandSummary;
import sea.sailfish.utils.StringUtil;

public class CustomerLiebiaoAdapter extends BaseAdapter {
    private Context context;
    private List<DemandSummary> list;
    private LayoutInflater mylayoutIn;
    /**
     * -1 can never equal a list position, since positions start at 0, so it means no highlighted
     * row.
     */
    private long positionTag = -1;

    public CustomerLiebiaoAdapter(Context context, List<DemandSummary> list) {
        this.context = context;
        this.list = list;
        // The field is still null here, so getMylayoutIn creates a new inflater and this
        // assignment stores it for later calls.
        mylayoutIn = getMylayoutIn(context);
    }

    public CustomerLiebiaoAdapter(Context context, List<DemandSummary> list, long positionTag) {
        this.context = context;
        this.list = list;
        this.positionTag = positionTag;
        mylayoutIn = getMylayoutIn(context);
    }

    public void upDataUi(List<DemandSummary> list) {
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

    /**
     * Returns the cached inflater, or a new one for the context while the field is null. It does
     * not store the new one itself, so only the constructors fill the field.
     */
    private LayoutInflater getMylayoutIn(Context context) {
        if (mylayoutIn == null) {
            return LayoutInflater.from(context);
        }
        return mylayoutIn;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = getMylayoutIn(context).inflate(R.layout.adapter_customer_select, null);
            holder.customer_name = view.findViewById(R.id.customer_name);
            holder.customer_phone = view.findViewById(R.id.customer_phone);
            holder.atdate = view.findViewById(R.id.atdate);
            holder.customer_Demand = view.findViewById(R.id.customer_Demand);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final DemandSummary demandSummary = list.get(position);
        String name = demandSummary.getCustomerName();
        String phone = demandSummary.getCustomerPhone();
        // A missing name and a missing phone are replaced by two different placeholder texts.
        if (StringUtil.isNullOrEmpty(name)) {
            name = "(未知)";
        }
        if (StringUtil.isNullOrEmpty(phone)) {
            phone = "(未填写)";
        }
        holder.customer_name.setText(name);
        // The color is set on every bind, not only for the marked row, so a recycled view that
        // showed the marked row goes back to grey. Example: with positionTag 3, row 3 gets
        // colorGreen5 and every other row gets colorGrey7.
        int textColor = ContextCompat.getColor(context, R.color.colorGrey7);
        // The int position widens to long for this comparison.
        if (positionTag == position) {
            textColor = ContextCompat.getColor(context, R.color.colorGreen5);
        }
        holder.customer_name.setTextColor(textColor);
        holder.atdate.setText(demandSummary.getUpdateAtString());
        holder.customer_phone.setText(phone);
        holder.customer_Demand.setText(demandSummary.getDemandDescription());
        return view;
    }

    private class ViewHolder {
        TextView customer_name, customer_phone, atdate, customer_Demand;
    }

}
