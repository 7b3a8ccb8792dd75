/*
 * Shows DemandSummary entries as rows with customer name, update date, demand text and service
 * text. getView reuses rows through a ViewHolde kept in each view's tag and rebinds all four texts
 * and the separator visibility from the entry at that position; upDateUI swaps the list and
 * triggers a redraw.
 */
package sea.sailfish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.module.house.DemandSummary;
import sea.sailfish.utils.StringUtil;

public class ClientLiebiaoAdapter extends BaseAdapter {
	/**
	 * Formats a two-digit month and day with unit characters and no year, e.g. 5 March becomes
	 * "03月05日". One instance is shared by all rows, and SimpleDateFormat is not thread-safe, so it
	 * should only be used from the thread that calls getView.
	 */
	private SimpleDateFormat spf = new SimpleDateFormat("MM月dd日");
	private Context context;
	private List<DemandSummary> list;

	public ClientLiebiaoAdapter(Context context, List<DemandSummary> list) {
		this.context = context;
		this.list = list;
	}

	public void upDateUI(List<DemandSummary> list) {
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
		ViewHolde viewHolde;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.client_liebiao_qiugou, null);
			viewHolde = new ViewHolde();
			viewHolde.client_name = convertView
					.findViewById(R.id.client_name);
			viewHolde.client_updata_tiem = convertView
					.findViewById(R.id.client_updata_tiem);
			viewHolde.client_yuanyin_shuoming = convertView
					.findViewById(R.id.client_yuanyin_shuoming);
			viewHolde.client_yaoqiu = convertView
					.findViewById(R.id.client_yaoqiu);
			viewHolde.client_leibiao_fg_duan = convertView.findViewById(R.id.client_leibiao_fg_duan);
			convertView.setTag(viewHolde);
		} else {
			viewHolde = (ViewHolde) convertView.getTag();
		}
		DemandSummary ds = list.get(position);
		// Visibility is set in both branches because recycled rows keep it; only the first row
		// hides client_leibiao_fg_duan.
		if (position == 0) {
			viewHolde.client_leibiao_fg_duan.setVisibility(View.GONE);
		}else {
			viewHolde.client_leibiao_fg_duan.setVisibility(View.VISIBLE);
		}
		String name = ds.getCustomerName();
		// A null or empty customer name falls back to a fixed placeholder, so the row never shows
		// a blank name.
		if (StringUtil.isNullOrEmpty(name)) {
			name = "(未知)";
		}
		viewHolde.client_name.setText(name);
		// Reads getUpdatedAt through the list again rather than through ds; both refer to the same
		// entry.
		viewHolde.client_updata_tiem.setText(spf.format(list.get(position).getUpdatedAt()));
		viewHolde.client_yaoqiu.setText(ds.getDemandDescription());
		viewHolde.client_yuanyin_shuoming.setText(ds.getServiceDescription());
		return convertView;
	}

	private class ViewHolde {
		private TextView client_name,client_updata_tiem,client_yuanyin_shuoming,client_yaoqiu;
		private View client_leibiao_fg_duan;
	}
}
