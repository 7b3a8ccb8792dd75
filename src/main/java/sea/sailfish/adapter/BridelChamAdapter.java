/*
 * Binds a list of ProjectVO entries into list-view rows, and each row's report control opens an
 * application screen for that row's project. getView inflates a row once, keeps its child views in
 * a ViewHorler stored as the view's tag, and on every call rebinds image, price, name, address,
 * brokerage and label text from the entry at that position. A click first runs isRecoApply over
 * the signed-in account profile. When it returns true, showDialog offers a way to
 * AuthenIDentityActivity; otherwise TaskRecoApplyActivity starts with the project's name and id.
 */
package sea.sailfish.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sea.sailfish.R;
import sea.sailfish.activity.mine.AuthenIDentityActivity;
import sea.sailfish.activity.nh.TaskRecoApplyActivity;
import sea.sailfish.adapter.base.BaseListVIewAdapter;
import sea.sailfish.adapterbean.ProjectVO;
import sea.sailfish.app.App;
import sea.sailfish.dbo.base.AccountProfile;
import sea.sailfish.utils.ImageUtil;
import sea.sailfish.utils.StringUtil;

public class BridelChamAdapter extends BaseListVIewAdapter {

	private Context context;
	private List<ProjectVO> list;
	public BridelChamAdapter(Context context, List<ProjectVO> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the backing list by reference and asks the attached view to redraw; getCount and
	 * getView read only the list passed last.
	 */
	public void updateUI(List<ProjectVO> list) {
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHorler horler;
		// A null view means no row is available for reuse, so the layout is inflated and its
		// children are looked up once; a recycled row gets them back from its tag.
		if (view == null) {
			horler = new ViewHorler();
			view = LayoutInflater.from(context).inflate(
					R.layout.mxf_listview_layout, null);
            horler.xf_image = view.findViewById(R.id.xf_image);
            horler.xf_avera_price = view.findViewById(R.id.xf_avera_price);
            horler.xf_name = view.findViewById(R.id.xf_name);
            horler.xf_location = view.findViewById(R.id.xf_location);
            horler.xf_commission = view.findViewById(R.id.xf_commission);
            horler.xf_award = view.findViewById(R.id.xf_award);
            horler.xf_report = view.findViewById(R.id.xf_report);
            horler.yongjin_anut = view.findViewById(R.id.yongjin_anut);
            horler.xf_lieFG = view.findViewById(R.id.xf_lieFG);
			view.setTag(horler);
		} else {
			horler = (ViewHorler) view.getTag();
		}
		// Both branches are needed because a recycled view keeps the visibility set for the row it
		// last showed; only position 0 hides xf_lieFG.
		if (position == 0) {
            horler.xf_lieFG.setVisibility(View.GONE);
        } else {
            horler.xf_lieFG.setVisibility(View.VISIBLE);
        }
		final ProjectVO ben = list.get(position);
		String imageString = ben.getImagePath();
		ImageUtil.loadImage(context, imageString, horler.xf_image, R.drawable.icon_errora);
		String prices = ben.getAveraPrice();
		// A null or empty average price hides the price view; otherwise its background alpha is
		// set to 157 out of 255 and the price is shown after a fixed prefix.
		if (StringUtil.isNullOrEmpty(prices)){
            viewSetVisibilityGone(horler.xf_avera_price);
        }else {
            viewSetVisibilityVisible(horler.xf_avera_price);
            horler.xf_avera_price.getBackground().setAlpha(157);
            horler.xf_avera_price.setText("均价" + prices);
        }
        horler.xf_name.setText(ben.getProjecName());
        horler.xf_location.setText(ben.getAddress());
		String brokerage = ben.getBrokerage();
		// The brokerage block is hidden both when the value is null or empty and when it equals
		// the literal "0万", so a zero amount is never displayed; xf_commission is written only in
		// the visible case.
		if (StringUtil.isNullOrEmpty(brokerage) || brokerage.equals("0万")) {
            viewSetVisibilityGone(horler.yongjin_anut);
        } else{
            viewSetVisibilityVisible(horler.yongjin_anut);
            horler.xf_commission.setText(brokerage);
        }
        horler.xf_award.setText(ben.getLabelContent());
		// A new listener is set on every bind, replacing the one from the view's previous row, and
		// it captures this row's ben so a click acts on the project now shown.
		horler.xf_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When isRecoApply returns true, only the dialog appears and the activity is not
				// started.
				if (isRecoApply()) {
					showDialog();
					return ;
				}
				Intent intent = new Intent(context,
						TaskRecoApplyActivity.class);
				intent.putExtra("projectName",
						ben.getProjecName());
				intent.putExtra("projectId",
						ben.getProjectid());
				context.startActivity(intent);
			}
		});

		return view;
	}
	private void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("请前往完成身份认证")
				.setPositiveButton("现在完善", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						Intent intent = new Intent(context, AuthenIDentityActivity.class);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("以后报备", new DialogInterface.OnClickListener() {

					// Left empty: an AlertDialog button dismisses the dialog by itself, so this
					// choice only closes it.
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {

					}
				}).create();
		// AlertDialog builds its buttons when shown, so the colors are applied after show();
		// getButton gives null before that.
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context,R.color.colorGreen5));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context,R.color.colorGrey5));
	}

	/**
	 * Returns true when any of five profile values is null or empty: the account company, the
	 * profile title, or one of the three photo paths. Example: company and title set but photo
	 * path C empty gives true. App.getProfile() must return a non-null profile.
	 */
	private boolean isRecoApply() {
		AccountProfile profile = App.getProfile();
		String photo1 = profile.getPhotoPathA();
		String photo2 = profile.getPhotoPathB();
		String photo3 = profile.getPhotoPathC();
		return StringUtil.isNullOrEmpty(App.getAccountCompany())
				|| StringUtil.isNullOrEmpty(App.getProfile().getTitle())
				|| StringUtil.isNullOrEmpty(photo1)
				|| StringUtil.isNullOrEmpty(photo2)
				|| StringUtil.isNullOrEmpty(photo3);
	}

	private class ViewHorler {
        ImageView xf_image;
		private TextView xf_avera_price,xf_name,xf_location,xf_commission,xf_award,xf_report;
		private LinearLayout yongjin_anut;
        private View xf_lieFG;
	}

}
