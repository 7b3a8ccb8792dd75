/*
 * Shows the service record of one task group and lets the user start the next action on it.
 * renderData starts NewMessageService for this project and group, then getData reads the records,
 * the allowed actions and the task row on a background thread. MyHandler applies the results on
 * the main thread: it fills the list and enables the add button only when actions exist. Tapping
 * the button first requires both company and title on the account. It then opens a chooser when
 * several actions exist; otherwise it opens TaskFollowActivity directly. A ResourceEvent from
 * EventBus reloads everything, and the task identifiers survive recreation through the
 * saved-instance bundle.
 */
package sea.sailfish.activity.nh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.activity.mine.AuthenIDentityActivity;
import sea.sailfish.adapter.PopupperAdapter;
import sea.sailfish.adapterbean.CustomDetaeTaskAdapter;
import sea.sailfish.adapterbean.TaskDetailVO;
import sea.sailfish.app.App;
import sea.sailfish.app.AppConst;
import sea.sailfish.db.DbUtil;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.ServiceDetailModule;
import sea.sailfish.module.nh.NhTaskModule;
import sea.sailfish.service.base.NewMessageService;
import sea.sailfish.utils.StringUtil;

@SuppressWarnings("all")
public class ServiceDetailUI extends BaseBackAppActivity {
	private ImageView placehholder;// 占位符
	private TextView placehtext, add_task;// 占位文本
	private String customerPhone, customerName;
	private ListView mylistview;
	private List<TaskDetailVO> voList;
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs on the main looper, where touching views is allowed.
	 */
	private Handler myhandle = new MyHandler();
	private CustomDetaeTaskAdapter adapter;
	private static final int CODER = 9302;
	private List<String> arrList;
	/**
	 * groupId and projectId come from the launching intent. The last* fields come from the NhTask
	 * row or the saved state and are what the follow-up screens receive.
	 */
	private long groupId, lastTaskId, lastGroupId, projectId, lastProjectId,
			lastCustomerId;
	private String lastProjectName;
	private Dialog dialog;

	@Override
	protected int getLayout() {

		return R.layout.activity_service_detaeils_ui;
	}

	@Override
	protected void initView() {

		mylistview = findViewById(R.id.service_detaeils_list);
		add_task = findViewById(R.id.add_task);
		add_task.setOnClickListener(this);

	}

	@Override
	protected void renderData() {
		getNavTitleView().setText("服务记录");
		// A missing extra reads as -1, which is then used both in the service flag and as the
		// database key.
		groupId = getIntent().getLongExtra("groupId", -1);
		projectId = getIntent().getLongExtra("projectId", -1);
		// 任务详情开启服务
		Intent intent = new Intent(this, NewMessageService.class);
		// The flag joins both ids, for example projectId 5 and groupId 12 give
		// "PROJECT:5:TASK_GROUP:12".
		intent.putExtra("flag", "PROJECT:" + projectId + ":TASK_GROUP:"
				+ groupId);
		startService(intent);
		// 初始化数据
		getData();
		// The grey, disabled "loading" state set here is not overwritten early. The CODER message
		// can only be handled on the main thread after renderData returns, and the handler then
		// replaces the state.
		setImageViewDrawable(placehholder, R.id.placehholder,
				ContextCompat.getDrawable(this, R.drawable.iocn_setper));
		setTextViewText(placehtext, R.id.placehtext, R.string.gain_TaskRecord);
		setTextViewText(add_task, R.id.add_task, R.string.gain_TaskRecord);
		add_task.setEnabled(false);
		add_task.setTextColor(ContextCompat.getColor(this, R.color.colorGrey3));
		add_task.setBackgroundColor(ContextCompat.getColor(this,
				R.color.colorGrey4));

	}

	@Override
	protected void renderInstanceState(Bundle savedInstanceState) {
		// These restored values are replaced again once getData's thread finishes reading the task
		// row.
		if (savedInstanceState != null) {
			lastTaskId = savedInstanceState.getLong("taskId");
			lastGroupId = savedInstanceState.getLong("groupId");
			lastProjectId = savedInstanceState.getLong("projectId");
			lastProjectName = savedInstanceState.getString("projectName");
			lastCustomerId = savedInstanceState.getLong("customerId");
			customerPhone = savedInstanceState.getString("customerPhone");
			customerName = savedInstanceState.getString("customerName");
		}
	}

	@Override
	public void bindClick(View v) {
		switch (v.getId()) {
			case R.id.add_task:
				// Both company and title must be non-empty. Otherwise the user is sent to the
				// identity dialog and no action is offered.
				if (!StringUtil.isNullOrEmpty(App.getAccountCompany())
						&& !StringUtil.isNullOrEmpty(App.getAccountTitle())) {
					selectPop();
				} else {
					showDialog();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Playback in the adapter is stopped before the reference is dropped, so it does not
		// outlive the screen.
		if (adapter != null) {
			adapter.stopPlay();
			adapter = null;
		}
		super.onDestroy();
	}

	private void initLclick() {
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});
	}

	@Override
	protected boolean isUseEventBus() {

		// Returning true opts this activity into the base class's EventBus handling;
		// onMessageEvent is its subscriber.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * 初始化数据
	 * 
	 * @param list
	 */
	private void initData(List<TaskDetailVO> list) {
		if (mylistview == null) {
			mylistview = findViewById(R.id.service_detaeils_list);
		}
		// A null or empty record list hides the list and shows the "no record" placeholder.
		if (list == null || list.isEmpty()) {
			mylistview.setVisibility(View.GONE);
			setTextViewText(placehtext, R.id.placehtext, R.string.not_TaskRecord);
			setImageViewDrawable(placehholder, R.id.placehholder,
					ContextCompat.getDrawable(this, R.drawable.iocn_setper));
		} else {
			goneImageView(placehholder, R.id.placehholder);// 去掉背景图
			goneTextView(placehtext, R.id.placehtext);
			mylistview.setVisibility(View.VISIBLE);
			// The adapter is built once. Later reloads pass the refreshed list to upDateAdapter.
			if (adapter == null) {
				adapter = new CustomDetaeTaskAdapter(this, list);
				mylistview.setAdapter(adapter);
			} else {
				adapter.upDateAdapter(list);
			}
			mylistview.requestLayout();
		}
	}

	// 查询数据库数据
	private void getData() {
		// The database reads run off the main thread. The rows travel in the CODER message, and
		// MyHandler puts them into voList, the adapter's list, on the main thread; the other
		// results are left in fields.
		new Thread() {
			public void run() {
				if (arrList == null) {
					arrList = new ArrayList<>();
				}
				if (!arrList.isEmpty()) {
					arrList.clear();
				}
				// groupId is also the key used to fetch the NhTask row below.
				List<TaskDetailVO> rows = ServiceDetailModule.getNhTaskVO(
						ServiceDetailUI.this, groupId);
				arrList = NhTaskModule.queryActionsByGroupId(ServiceDetailUI.this,
						groupId);
				NhTask task = DbUtil.get(ServiceDetailUI.this, NhTask.class, groupId);
				// These fields are set before sendMessage, so they are already filled when the
				// handler enables the button.
				lastProjectId = task.getProjectId();
				lastTaskId = task.getId();
				customerPhone = task.getCustomerPhone();
				customerName = task.getCustomerName();
				lastProjectName = task.getProjectName();
				lastCustomerId = task.getCustomerId();
				lastGroupId = task.getGroupId();

				Message meg = new Message();
				meg.what = CODER;
				meg.obj = rows;
				myhandle.sendMessage(meg);
			}
		}.start();

	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CODER) {
				if (voList == null) {

					voList = new ArrayList<>();
				}
				// voList is cleared and refilled in place, so it stays the same list object the
				// adapter got on its first build.
				if (!voList.isEmpty()) {
					voList.clear();
				}
				voList.addAll((List<TaskDetailVO>) msg.obj);
				initData(voList);
				// With no allowed actions the button stays disabled and reads "当前环节不可操作".
				// Otherwise it turns green, is enabled and shows the add-task text.
				if (arrList.isEmpty()) {
					add_task.setEnabled(false);
					add_task.setTextColor(ContextCompat.getColor(
							ServiceDetailUI.this, R.color.colorGrey3));
					add_task.setBackgroundColor(ContextCompat.getColor(
							ServiceDetailUI.this, R.color.colorGrey4));
					setTextViewText(add_task, R.id.add_task, "当前环节不可操作");
				} else {
					add_task.setEnabled(true);
					add_task.setTextColor(ContextCompat.getColor(
							ServiceDetailUI.this, R.color.colorWhite));
					add_task.setBackgroundColor(ContextCompat.getColor(
							ServiceDetailUI.this, R.color.colorGreen5));
					setTextViewText(add_task, R.id.add_task, R.string.add_Task);
				}

			}
		}
	}

	/**
	 * 未实名认证弹窗
	 */
	private void showDialog() {
		// The positive button opens the authentication screen. The negative button closes this
		// activity.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("请前往完成身份认证")
				.setPositiveButton("现在完善",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										ServiceDetailUI.this,
										AuthenIDentityActivity.class);
								startActivity(intent);
							}
						})
				.setNegativeButton("以后报备",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();

							}
						}).create();
		dialog.show();
		// The button colors are set after show(), because AlertDialog creates its buttons only
		// then.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				ContextCompat.getColor(ServiceDetailUI.this, R.color.colorGreen5));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
				ContextCompat.getColor(ServiceDetailUI.this, R.color.colorGrey5));

	}

	/**
	 * 点击添加任务时候的弹窗
	 */

	private void selectPop() {
		final List<String> list = new ArrayList<>();
		// Empty action codes are skipped, and each remaining code is turned into its display
		// label.
		for (String st : arrList) {
			if (!StringUtil.isNullOrEmpty(st)) {
				list.add(AppConst.getTaskActionFromDict(st));}
			}
			// With two or more labels the user picks one from a bottom dialog. With one label, or
			// none left after filtering, TaskFollowActivity opens directly.
			if (list.size() > 1) {
				View view = LayoutInflater.from(ServiceDetailUI.this).inflate(
						R.layout.popuppopping, null);
				ListView popup_list = view
						.findViewById(R.id.popup_list);
				TextView extend = view.findViewById(R.id.extend);
				TextView select_type = view.findViewById(R.id.select_type);
				select_type.setText(R.string.diolg_title_typt);
				// The dialog is kept in a field so that both the cancel text and the list listener
				// can dismiss it.
				dialog = new AlertDialog.Builder(ServiceDetailUI.this)
						.setView(view).create();
				PopupperAdapter adapter = new PopupperAdapter(
						ServiceDetailUI.this, list);
				popup_list.setAdapter(adapter);

				extend.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The chosen label is routed first, and then the dialog is closed.
						isSkipTask(list.get(position));
						dialog.dismiss();
					}
				});
				dialog.show();
				Window dialogWindow = dialog.getWindow();
				// The dialog is pinned to the bottom edge, full width and as tall as its content.
				dialogWindow.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
				lp.y = 0;
				dialogWindow.setAttributes(lp);
			}else {
				Intent inten = new Intent(ServiceDetailUI.this,
						TaskFollowActivity.class);
				inten.putExtra("taskId", lastTaskId);
				inten.putExtra("groupId", lastGroupId);
				inten.putExtra("projectId", lastProjectId);
				inten.putExtra("projectName", lastProjectName);
				startActivity(inten);
			}
		}
		
		/**
		 * 跳转任务详情之 根据选择任务跳转那一条界面
		 * @param item
		 */
	private void isSkipTask(String item) {
		// Matching is on the exact labels from getTaskActionFromDict. Labels with an empty case,
		// and unknown labels, do nothing after the chooser has closed.
		switch (item) {
			case "带看申请":// 带看申请
				Intent inten = new Intent(ServiceDetailUI.this,
						TaskVisitActivity.class);
				inten.putExtra("taskId", lastTaskId);
				inten.putExtra("customerName", customerName);
				inten.putExtra("customerPhone", customerPhone);
				startActivity(inten);
				break;
			case "报备申请":// 报备申请
			case "重新报备":// 重新报备
				Intent inten2 = new Intent(ServiceDetailUI.this,
						TaskRecoApplyActivity.class);
				inten2.putExtra("projectId", lastProjectId);
				inten2.putExtra("projectName", lastProjectName);
				inten2.putExtra("customerName", customerName);
				inten2.putExtra("customerPhone", customerPhone);
				inten2.putExtra("customerId", lastCustomerId);
				startActivity(inten2);
				break;
			case "更换置业顾问":// 更换置业顾问
				
				break;
			case "认筹":
				break;
			case "报备审核":
			case "服务跟进":
				Intent inten3 = new Intent(ServiceDetailUI.this,
						TaskFollowActivity.class);
				inten3.putExtra("taskId", lastTaskId);
				inten3.putExtra("groupId", lastGroupId);
				inten3.putExtra("projectId", lastProjectId);
				inten3.putExtra("projectName", lastProjectName);
				startActivity(inten3);
				break;
			case "认购":
				break;
			case "结佣":
				
				break;
			case "成交":
				
				break;
			default:
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// These keys match the ones renderInstanceState reads back.
		outState.putLong("taskId", lastTaskId);
		outState.putLong("groupId", lastGroupId);
		outState.putLong("projectId", lastProjectId);
		outState.putString("projectName", lastProjectName);
		outState.putLong("customerId", lastCustomerId);
		outState.putString("customerPhone", customerPhone);
		outState.putString("customerName", customerName);
		super.onSaveInstanceState(outState);

	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ResourceEvent event) {
		// Each ResourceEvent starts a fresh background read, which refreshes the list, the fields
		// and the button state.
		getData();
	}

}
