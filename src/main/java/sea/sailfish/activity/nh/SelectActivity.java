/*
 * Lets the user pick one customer or one house and hands the choice back to the calling screen.
 * The launching intent's resourceType picks the list: a supply type (TransSupply, LeaseSupply)
 * lists customer demands, and a demand type (TransDemand, LeaseDemand) lists house supplies.
 * renderData loads that list and hands it to initcustomData or initHouseData. Those either show a
 * placeholder when the list is empty, or fill the list view and bind a tap listener. A tap stores
 * the row's id, two display strings and the row position as the RESULT_OK result and closes the
 * screen.
 */
package sea.sailfish.activity.nh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.activity.base.AddServiceActivity;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.adapter.CustomerLiebiaoAdapter;
import sea.sailfish.adapter.HousingLiebiaoAdapter;
import sea.sailfish.module.house.DemandSummary;
import sea.sailfish.module.house.HouseQueryModule;
import sea.sailfish.module.house.SupplySummary;
import sea.sailfish.utils.StringUtil;

/*******************************************************************************
 * 功能描述：任务中---服务新增---选择客源或房源
 * 
 ******************************************************************************/
@SuppressWarnings("all")
public class SelectActivity extends BaseBackAppActivity {
	private ListView select_list;
	private HousingLiebiaoAdapter housingAdapter;
	private CustomerLiebiaoAdapter customerAdapter;
	private String resourceType;
	private int positionTag;// adapter选中标记
	private int intentCord;
	private TextView placehtext;// 占位文本
	private ImageView placehholder;// 占位图片

	@Override
	protected int getLayout() {

		return R.layout.activity_select;
	}

	@Override
	protected void initView() {

		select_list = findViewById(R.id.select_list);
		// resourceType must be present, because renderData switches on it and a switch on a null
		// String throws NullPointerException.
		resourceType = getIntent().getStringExtra("resourceType");
		// Defaults to -1 when the caller sends no previous selection; it only reaches the
		// adapters' constructors.
		positionTag = getIntent().getIntExtra("positionTag", -1);
		intentCord = getIntent().getIntExtra("intentCord", -1);
	}

	@Override
	protected void renderData() {
		List<SupplySummary> listSupply = new ArrayList<>();
		List<DemandSummary> listDemand = new ArrayList<>();
		// Supply types list the opposite side (demands), and demand types list supplies. An
		// unrecognised value leaves the title unset and the list untouched.
		switch (resourceType) {
			case "TransSupply":
				getNavTitleView().setText(R.string.select_title_custome);
				listDemand.addAll(HouseQueryModule.getTransDemand(this, null));
				
				initcustomData(listDemand);
				break;
			case "TransDemand":
				getNavTitleView().setText(R.string.select_title_house);
				listSupply.addAll(HouseQueryModule.getTransSupply(this, null));
				initHouseData(listSupply);
				break;
			case "LeaseSupply":
				getNavTitleView().setText(R.string.select_title_custome);
				
			    listDemand.addAll(HouseQueryModule.getLeaseDemand(this, null));
			    initcustomData(listDemand);
				break;
			case "LeaseDemand":
				getNavTitleView().setText(R.string.select_title_house);
				listSupply.addAll(HouseQueryModule.getLeaseSupply(this, null));
				initHouseData(listSupply);
				break;
			default:
				break;
		}

	}

	@Override
	protected void renderInstanceState(Bundle savedInstanceState) {

	}

	private void initHouseData(List<SupplySummary> list) {
		if (select_list == null) {
			select_list = findViewById(R.id.select_list);
		}
		// An empty result hides the list and shows the "no house" text and icon in the placeholder
		// views instead.
		if (list.isEmpty()) {
			select_list.setVisibility(View.GONE);
			setTextViewText(placehtext, R.id.placehtext,
					R.string.not_house);
			setImageViewDrawable(placehholder, R.id.placehholder,
					ContextCompat.getDrawable(this, R.drawable.iocn_house));
		} else {
			goneImageView(placehholder, R.id.placehholder);// 去掉背景图
			goneTextView(placehtext, R.id.placehtext);
			select_list.setVisibility(View.VISIBLE);
			// The adapter is built once with positionTag. Later loads go through updataUI, so the
			// initial selection mark only applies to the first build.
			if (housingAdapter == null) {
				housingAdapter = new HousingLiebiaoAdapter(this, list,
						positionTag);
				select_list.setAdapter(housingAdapter);
			} else {
				housingAdapter.updataUI(list);
			}
			// The listener is bound again on every load so that it indexes into the same list the
			// adapter was just given.
			houseItemClick(list);
		}
	}

	private void initcustomData(List<DemandSummary> list) {
		if (select_list == null) {
			select_list = findViewById(R.id.select_list);
		}
		// An empty result hides the list and shows the "no customer" placeholder text and icon.
		if (list.isEmpty()) {
			select_list.setVisibility(View.GONE);
			setTextViewText(placehtext, R.id.placehtext,
					R.string.not_custome);
			setImageViewDrawable(placehholder, R.id.placehholder,
					ContextCompat.getDrawable(this, R.drawable.iocn_tran));
		} else {
			goneImageView(placehholder, R.id.placehholder);// 去掉背景图
			goneTextView(placehtext, R.id.placehtext);
			select_list.setVisibility(View.VISIBLE);
			if (customerAdapter == null) {
				customerAdapter = new CustomerLiebiaoAdapter(this, list,
						positionTag);
				select_list.setAdapter(customerAdapter);
			} else {
				customerAdapter.upDataUi(list);
			}
			customItemClick(list);

		}
	}

	/**
	 * 客源点击事件
	 * 
	 * @param list
	 */
	private void customItemClick(final List<DemandSummary> list) {

		// The intent is only the result payload and is never started. The extras keep the same
		// keys for both kinds of row: here nameAndcommun carries the customer name and
		// phoenAndroomno carries the phone number.
		select_list.setOnItemClickListener((parent, view, position, id) -> {
			DemandSummary c = list.get(position);
			Intent intent = new Intent(SelectActivity.this,
					AddServiceActivity.class);
			intent.putExtra("housAndcustomId", c.getId());
			intent.putExtra("nameAndcommun", getTextString(c.getCustomerName()));
			intent.putExtra("phoenAndroomno", getTextString(c.getCustomerPhone()));
			// The returned positionTag is the tapped row index, so the same row can be marked when
			// this screen is opened again.
			intent.putExtra("positionTag", position);
			setResult(RESULT_OK, intent);// 把数据回传给上一个Activity
			finish();
		});
	}

	/**
	 * 房源点击事件
	 * 
	 * @param list
	 */
	private void houseItemClick(final List<SupplySummary> list) {

		select_list.setOnItemClickListener((parent, view, position, id) -> {
			SupplySummary s = list.get(position);
			Intent intent = new Intent(SelectActivity.this,
					AddServiceActivity.class);
			intent.putExtra("housAndcustomId", s.getId());
			intent.putExtra("nameAndcommun", getTextString(s.getCommunity()));
			// For a house, the shared keys carry the community and the room number instead.
			intent.putExtra("phoenAndroomno", getTextString(s.getRoomNo()));
			intent.putExtra("positionTag", position);
			setResult(RESULT_OK, intent);// 把数据回传给上一个Activity
			finish();

		});
	}

	/**
	 * Placeholder display values turn into an empty string. For example "(未知)", "(未填写)", null and
	 * "" all return "", while any other text is returned as it is.
	 */
	private String getTextString(String name) {
		String c = name;
		if (StringUtil.isNullOrEmpty(name) || name.equals("(未知)")
				|| name.equals("(未填写)")) {
			c = "";
		}
		return c;

	}
}
