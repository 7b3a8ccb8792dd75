/*
 * Shows the task record timeline for one demand or supply. The rows come from
 * ServiceDetailModule.getVO, called with the resourceType, demandId and supplyId arguments.
 * onCreateView keeps one inflated view, starts with an empty list and a loading placeholder. It
 * then either starts a worker-thread query or, without arguments, renders the empty state at once.
 * The worker posts a CODER message to myhandler, which refills the list and calls initData, and a
 * ResourceEvent starts the query again. onDestroy stops the adapter's playback before dropping it.
 */
package sea.sailfish.fragment.tenantdetails;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.adapterbean.CustomDetaeTaskAdapter;
import sea.sailfish.adapterbean.TaskDetailVO;
import sea.sailfish.fragment.BaseFragment;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.ServiceDetailModule;
import sea.sailfish.utils.ListViewHeight;
import sea.sailfish.utils.ViewUtil;

/**
 * 任务纪录fragment
 */

public class TimelineFragment extends BaseFragment {

	/**
	 * Tag of the result message; myhandler ignores any other what value.
	 */
	private static final int CODER = 0x2456;

	private ListView taskListView;
	private CustomDetaeTaskAdapter adapter;
	private View view;
	/**
	 * Built with the fragment, so it handles messages on the looper of the thread that created it.
	 */
	private Handler myhandler = new MyHandler();
	private List<TaskDetailVO> list;

	// 与房源有关的东西
	private long demandId;
	/**
	 * demandId and supplyId default to -1 when missing from the arguments. Both are passed to
	 * getVO whatever resourceType is.
	 */
	private long supplyId;
	private String resourceType;
	private TextView placehtext;//无数据的时候提示
	private ImageView placehholder;//无数据的时候更换图片
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_task_record, container,
					false);

		}

		initView();
		// A new list is created on each onCreateView. The handler fills and renders this same
		// instance.
		list = new ArrayList<>();

		setTextViewText(placehtext, view, R.id.placehtext, R.string.gain_TaskRecord);

		Drawable imgDrawable = ContextCompat.getDrawable(getActivity(),R.drawable.iocn_setper);
		setImageViewDrawable(placehholder, view, R.id.placehholder,imgDrawable);

		Bundle bundle = getArguments();
		if (bundle != null) {
			resourceType = bundle.getString("resourceType");
			demandId = bundle.getLong("demandId", -1);
			supplyId = bundle.getLong("supplyId", -1);
			getData();
		} else {
			// With no arguments the empty list goes straight to initData, which shows the
			// no-record text.
			initData(list);
		}

		return view;
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			// Playback in the adapter is stopped before the adapter is released.
			adapter.stopPlay();
			adapter = null;
		}
		super.onDestroy();
	}

	@Override
	protected boolean isUseEventBus() {
		return true;
	}

	private void initData(List<TaskDetailVO> vos) {
		// Looks the list up again if it has not been set yet.
		if(taskListView==null){
			taskListView = view.findViewById(R.id.taskListView);
			ViewUtil.printLayoutSize(taskListView, "taskListView");
		}

		// Null and empty are treated alike: the list is hidden and the no-record text replaces the
		// loading text.
		if (vos == null || vos.isEmpty()) {
			taskListView.setVisibility(View.GONE);
			setTextViewText(placehtext, view, R.id.placehtext, R.string.not_TaskRecord);
		} else {
			goneTextView(placehtext, view, R.id.placehtext);
			goneImageView(placehholder, view, R.id.placehholder);
			taskListView.setVisibility(View.VISIBLE);
			// The adapter is built on the first non-empty result and updated with the same list
			// afterwards.
			if (adapter == null) {
				adapter = new CustomDetaeTaskAdapter(getActivity(), vos);
				taskListView.setAdapter(adapter);
			} else {
				adapter.upDateAdapter(vos);
			}

			// 设置自适应高度
			ListViewHeight.setTimelineListViewHeightdren(getActivity(), taskListView);
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Taken on the main thread: getActivity() is null once the user has left the screen.
		final Context context = getActivity();
		new Thread() {
			@Override
			public void run() {

				// The rows are only read on the worker thread. The CODER message hands them to
				// myhandler, which puts them into the shared list and renders it.
				Message message = new Message();
				message.what = CODER;
				message.obj = ServiceDetailModule.getVO(context, resourceType, demandId, supplyId);
				myhandler.sendMessage(message);
			}
		}.start();
	}

	private void initView() {

		taskListView = view.findViewById(R.id.taskListView);
		ViewUtil.printLayoutSize(taskListView, "taskListView");
		taskListView.setFocusable(false);
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Rows that arrive after the fragment has left its screen are ignored.
			if (msg.what == CODER && isAdded()) {
				list.clear();
				// Assumes obj is the List<TaskDetailVO> returned by getVO.
				list.addAll((List<TaskDetailVO>) msg.obj);
				initData(list);
			}

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onResourceEvent(ResourceEvent resourceEvent) {
		// Refetches with the stored arguments. Unlike initStart in the other tabs, it leaves the
		// current text and rows in place until the new rows arrive.
		getData();
	}

}
