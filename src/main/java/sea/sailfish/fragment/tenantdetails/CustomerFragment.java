/*
 * Shows the customer demands that match one sale supply, trade or lease, chosen by the
 * resourceType and supplyId arguments. onCreateView inflates the view once and keeps it. initStart
 * then shows a loading placeholder and starts a worker thread that queries ServiceDetailModule.
 * The worker posts the rows to MyHandler, which copies them into the shared list and calls
 * initData. initData shows either the no-customer placeholder or the list, with its click handler
 * and fixed height. A ResourceEvent reruns initStart, so the list is fetched again with the same
 * arguments.
 */
package sea.sailfish.fragment.tenantdetails;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.customer.CustmeDetailActivity;
import sea.sailfish.adapter.ClientLiebiaoAdapter;
import sea.sailfish.fragment.BaseFragment;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.DemandSummary;
import sea.sailfish.module.house.ServiceDetailModule;
import sea.sailfish.utils.ListViewHeight;

public class CustomerFragment extends BaseFragment {

	private ListView customListView;
	private ClientLiebiaoAdapter adapter;
	private View view;
	/**
	 * Defaults to -1 when the arguments hold no supplyId.
	 */
	private long supplyId;
	private String resourceType;
	private TextView placehtext;//无数据的时候提示
	private ImageView placehholder;//无数据的时候更换图片
	/**
	 * Created in initStart and refilled only by MyHandler; the adapter and the click listener read
	 * this same instance.
	 */
	List<DemandSummary> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across onCreateView calls, so a recreated view reuses the same tree
		// instead of inflating a new one.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_customer, container,
					false);
		}

		initView(view);

		Bundle bundle = getArguments();
		if (bundle != null) {
			resourceType = bundle.getString("resourceType");
			supplyId = bundle.getLong("supplyId",-1);
			initStart();
		} else {
			// With no arguments nothing is loaded, and only the no-customer placeholder is shown.
			customListView.setVisibility(View.GONE);
			setTextViewText(placehtext, view, R.id.placehtext, R.string.not_custome);
			Drawable imgDrawable = ContextCompat.getDrawable(getActivity(),R.drawable.iocn_house);
			setImageViewDrawable(placehholder, view, R.id.placehholder,imgDrawable);
		}

		return view;
	}

	private void initStart() {
		if (list == null) {
			list = new ArrayList<>();
		}

		// The placeholder shows the loading text until initData replaces it with the results or
		// the no-customer text.
		setTextViewText(placehtext, view, R.id.placehtext, R.string.gain_customeList);
		Drawable imgDrawable = ContextCompat.getDrawable(getActivity(),R.drawable.iocn_house);
		setImageViewDrawable(placehholder, view, R.id.placehholder,imgDrawable);

		// Any other resourceType value starts no query and leaves the loading text in place.
		if (resourceType.equals("TransSupply")) {//交易出售
			getTransSupplyData();
		} else if (resourceType.equals("LeaseSupply")) {//租赁出售
			getLeaseSupplyData();
		}
	}

	/***
	 * 交易出售
	 */
	private void getTransSupplyData() {
		// Taken on the main thread: getActivity() is null once the user has left the screen.
		final Context context = getActivity();
		new Thread() {
			public void run() {
				// The rows are only read on this worker thread. The message hands them to MyHandler,
				// which puts them into the shared list and renders it on the thread that created
				// myHandler.
				List<DemandSummary> summaries = ServiceDetailModule.getMatchDemandForTransSupply(context, supplyId);
				Message message = new Message();
				message.what = HANDLECORD;
				message.obj = summaries;
				myHandler.sendMessage(message);
			}
		}.start();
	}

	/***
	 * 租赁出售
	 */
	private void getLeaseSupplyData() {
		final Context context = getActivity();
		new Thread() {
			@Override
			public void run() {
				List<DemandSummary> summaries = ServiceDetailModule.getMatchDemandForLeaseSupply(context, supplyId);
				Message message = new Message();
				message.what = HANDLECORD;
				message.obj = summaries;
				myHandler.sendMessage(message);
			}
		}.start();
	}

	private void initData(List<DemandSummary> list) {
		// An empty result hides the list view and swaps the loading text for the no-customer text
		// and image.
		if (list.isEmpty()) {
			customListView.setVisibility(View.GONE);
			setTextViewText(placehtext, view, R.id.placehtext, R.string.not_custome);
			Drawable imgDrawable = ContextCompat.getDrawable(getActivity(),R.drawable.iocn_house);
			setImageViewDrawable(placehholder, view, R.id.placehholder,imgDrawable);
		} else {
			goneTextView(placehtext, view, R.id.placehtext);
			goneImageView(placehholder, view, R.id.placehholder);
			customListView.setVisibility(View.VISIBLE);
			// The adapter is created once over the shared list; later loads pass that same
			// instance to upDateUI.
			if (adapter == null) {
				adapter = new ClientLiebiaoAdapter(getActivity(), list);
				customListView.setAdapter(adapter);
			} else {
				adapter.upDateUI(list);
			}

			// The listener is set again on each load. It captures the shared list, so a position
			// maps to the rows just shown.
			itemClick(list);
			//自定义listView高度
			ListViewHeight.setImmobiliztionListViewHeight(customListView);
		}
	}

	private void itemClick(final List<DemandSummary> list) {
		customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
				Intent intent = new Intent(getActivity(),
						CustmeDetailActivity.class);
				DemandSummary summary = list.get(position);
				intent.putExtra("resourceType", resourceType);
				// The supply id comes from the arguments and the demand id from the tapped row, so
				// the detail screen gets both sides of the match.
				intent.putExtra("supplyId", supplyId);
				intent.putExtra("demandId", summary.getId());
				intent.putExtra("cusemName", summary.getCustomerName());
				startActivity(intent);
			}
		});
	}

	private void initView(View view) {
		customListView = view.findViewById(R.id.customListView);
		customListView.setFocusable(false);
	}


	@Override
	protected boolean isUseEventBus() {
		return true;
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onResourceEvent(ResourceEvent resourceEvent) {
		// initStart sets the loading text again and starts a fresh query with the stored
		// arguments.
		initStart();
	}

	/**
	 * Tags the result messages of both worker threads; MyHandler acts only on this value.
	 */
	private final int HANDLECORD = 615;
	/**
	 * Created with the fragment, so it runs on the looper of the thread that builds the fragment.
	 */
	private MyHandler myHandler = new MyHandler();

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any other message is ignored, and so are rows that arrive after the fragment has left
			// its screen.
			if (msg.what == HANDLECORD && isAdded()) {
				list.clear();
				// The unchecked cast relies on both worker threads putting a List<DemandSummary>
				// into obj.
				list.addAll((List<DemandSummary>) msg.obj);
				initData(list);
			}
		}
	}
}
