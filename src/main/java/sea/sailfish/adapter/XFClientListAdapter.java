/*
 * Shows one row per NhTaskSummary with the customer's name and phone, the update time as month and
 * day, the service info or a fallback text, and a status badge. getView binds the plain fields and
 * calls showStatus, which fills the badge only for the broker role. broker builds a label from the
 * task type and status, picks a text color and background from the status, and maps the label
 * through a dictionary.
 */
package sea.sailfish.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.app.App;
import sea.sailfish.app.AppConst;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.module.nh.NhTaskSummary;

public class XFClientListAdapter extends BaseAdapter {
	private List<NhTaskSummary> list;
	private Context context;

	public XFClientListAdapter(Context context, List<NhTaskSummary> list) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Swaps in the new list reference and asks the list view to rebind its rows.
	 */
	public void updateAdapter( List<NhTaskSummary> list) {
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
		ViewHordle hordle;
		if (convertView == null) {
			hordle = new ViewHordle();
			convertView = LayoutInflater.from(context).inflate(R.layout.xf_clientlist_listview, null);
			hordle.client_name = convertView.findViewById(R.id.client_name);
			hordle.client_phone = convertView.findViewById(R.id.client_phone);
			hordle.new_move = convertView.findViewById(R.id.new_move);
			hordle.status_set = convertView.findViewById(R.id.status_set);
			hordle.updata_tiem = convertView.findViewById(R.id.updata_tiem);
			hordle.vf_x = convertView.findViewById(R.id.vf_x);
			convertView.setTag(hordle);
		} else hordle = (ViewHordle) convertView.getTag();

		// The vf_x view is hidden on the first row and shown on the others; both branches are
		// needed because rows are recycled.
		if (position == 0) {
			hordle.vf_x.setVisibility(View.GONE);
		} else {
			hordle.vf_x.setVisibility(View.VISIBLE);
		}

		NhTaskSummary s= list.get(position);
		hordle.client_name.setText(s.getCustomerName());
		hordle.client_phone.setText(s.getCustomerPhone());
		// A new SimpleDateFormat is made on each bind, giving two-digit month and day numbers with
		// the 月 and 日 characters after them.
		hordle.updata_tiem.setText(new SimpleDateFormat("MM月dd日").format(s.getUpdatedAt()));
		String newMove = s.getServiceInfo();
		// TextUtils.isEmpty treats both null and "" as empty, so either one is replaced by the
		// fallback text.
		newMove = TextUtils.isEmpty(newMove)?"此用户暂无需求":newMove;
		hordle.new_move.setText(newMove);

		showStatus(s,hordle);

		return convertView;
	}

	/**
	 * The other role checks have empty bodies, so for those roles status_set is not set here.
	 */
	public void showStatus(NhTaskSummary summary, ViewHordle hordle) {
		String type = summary.getType();
		String status = summary.getStatus();
		if (App.isBroker()) {
			broker(summary, hordle);
		}
		if (App.isConsultant()) {

		}
		if (App.isFirmManager()) {

		}
		if (App.isPlatManager()) {

		}
		if (App.isProjectManager()) {

		}
		if (App.isSalesAssitant()) {

		}
	}

	private void broker(NhTaskSummary summary, ViewHordle hordle) {
		// The key joins the type label from AppConst's dictionary with the raw status; a label
		// "带看" with status "提交" gives "带看提交".
		String tastType = AppConst.getTaskTypeFromDict(summary.getType()) + summary.getStatus();

		HashMap<String, String> brokerDict = new HashMap<>();
		brokerDict.put("报备提交", "已报备");
		brokerDict.put("报备有效", "可带看");
		brokerDict.put("带看提交", "带看待审");
		brokerDict.put("带看有效", "已带看");
		brokerDict.put("结佣提交", "可结佣");

		HashMap<String, String> otherDict = new HashMap<>();
		otherDict.put("报备提交", "报备待审");
		otherDict.put("结佣提交", "可结佣");


		// The default is green text on status_set_2, kept for any status not matched below.
		Drawable adrawble = ContextCompat.getDrawable(context, R.drawable.status_set_2);      // 设置背景
		int color = R.color.colorGreen5;

		// The full key "结佣提交" is checked before the status checks and takes priority, so it gets
		// grey and status_set_4 even though its status is "提交".
		if (tastType.equals("结佣提交")) {
			color = R.color.colorGrey5;
			adrawble = ContextCompat.getDrawable(context, R.drawable.status_set_4);

		}else {
			if (summary.getStatus().equals("无效")) {
				color = R.color.colorRed5;
				adrawble = ContextCompat.getDrawable(context, R.drawable.status_set_1);

			} else if (summary.getStatus().equals("提交")) {
				color = R.color.colorYellow5;
				adrawble = ContextCompat.getDrawable(context, R.drawable.status_set_3);

			} else if (summary.getStatus().equals("过期")) {
				color = R.color.colorRed5;
				adrawble = ContextCompat.getDrawable(context, R.drawable.status_set_1);

			}
		}


		// The role is checked again: brokers use the five-entry map and everyone else the
		// two-entry map. A key missing from the map is shown as the joined text itself; "带看提交"
		// becomes "带看待审" for a broker but stays "带看提交" otherwise.
		if (App.isBroker()) {
			if(brokerDict.containsKey(tastType)){
				tastType = brokerDict.get(tastType);
			}
		}else {
			if(otherDict.containsKey(tastType)){
				tastType = otherDict.get(tastType);
			}
		}

		hordle.status_set.setText(tastType);
		// color holds a resource id, so it is resolved to an actual color value here.
		hordle.status_set.setTextColor(ContextCompat.getColor(context, color));
		hordle.status_set.setBackground(adrawble);
	}


	private void consultant(NhTask list, ViewHordle hordle) {

	}

	private void firmManager(NhTask list, ViewHordle hordle) {

	}


	//平台人员
	private void platManager(NhTask list, ViewHordle hordle) {

	}

	private void projectManager(NhTask list, ViewHordle hordle) {

	}

	private void SalesAssitant(NhTask list, ViewHordle hordle) {

	}


	/**
	 * Cached row views, stored as the convertView tag.
	 */
	private class ViewHordle {
		TextView client_name, client_phone, new_move, status_set, updata_tiem;
		View vf_x;
	}
}
