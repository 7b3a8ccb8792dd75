/*
 * Lists the customer task summaries of one project, loaded from NhTaskModule by the projectId in
 * the intent. The list is rebuilt on each onStart and reloaded whenever a ResourceEvent arrives,
 * because isUseEventBus opts in. The right title button goes to TaskRecoApplyActivity only when
 * the profile is complete; otherwise it shows a dialog that leads to identity authentication.
 * Tapping a row opens ServiceDetailUI for that row's group.
 */
package sea.sailfish.activity.nh;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.activity.mine.AuthenIDentityActivity;
import sea.sailfish.adapter.XFClientListAdapter;
import sea.sailfish.app.App;
import sea.sailfish.dbo.base.AccountProfile;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.nh.NhTaskModule;
import sea.sailfish.module.nh.NhTaskSummary;
import sea.sailfish.utils.StringUtil;

public class ProjectCustomerListActivity extends BaseBackAppActivity {
    private ListView XF_clientList;
    /**
     * Replaced by each getData call and indexed by row position on click, so it must be the same
     * list the adapter was last given.
     */
    private List<NhTaskSummary> list;
    /**
     * Taken from the intent in getData; it is -1 when the extra is absent.
     */
    private long projectId;
    private XFClientListAdapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_xfclient_list;
    }

    @Override
    protected void initView() {
        XF_clientList = findViewById(R.id.XF_clientList);
    }

    @Override
    protected void renderData() {
        getNavTitleView().setText("客户");
        setRightBtnImage(R.drawable.title_image_add);
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void bindClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn_area:
                // isRecoApply is true when any required profile field is empty, and in that case
                // the prompt is shown instead of the apply screen.
                if (isRecoApply()){
                    showDialog();
                }else {
                    Intent intent=new Intent(this,TaskRecoApplyActivity.class);
                    // Both values are forwarded from this screen's own intent.
                    intent.putExtra("projectId",getIntent().getLongExtra("projectId",-1));
                    intent.putExtra("projectName",getIntent().getStringExtra("projectName"));
                    startActivity(intent);
                }
                break;

        }
    }

    private void showDialog() {
        AlertDialog dialog = new AlertDialog
                .Builder(this)
                .setTitle("提示")
                .setMessage("请前往完成身份认证")
                .setPositiveButton("现在完善", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ProjectCustomerListActivity.this, AuthenIDentityActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("以后报备", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing to report later closes this screen as well.
                        finish();
                    }
                })
                .create();
        dialog.show();
        // The button colors are set after show, because AlertDialog buttons are available only
        // once the dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
    }
    private boolean isRecoApply() {
        AccountProfile ap = App.getProfile();
        String photoA = ap.getPhotoPathA(), photoB = ap.getPhotoPathB(), photoC = ap.getPhotoPathC();
        // Checks five values: company, title and three photo paths. Any one that is null or empty
        // is enough to require the authentication prompt.
        return StringUtil.isNullOrEmpty(App.getAccountCompany()) || StringUtil.isNullOrEmpty(App.getProfile().getTitle())
                || StringUtil.isNullOrEmpty(photoA) || StringUtil.isNullOrEmpty(photoB) || StringUtil.isNullOrEmpty(photoC) ;
    }


    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initData must run before onRefresh because onRefresh uses the adapter that initData
        // creates. As written, the tasks are loaded twice on each start.
        initData();
        onRefresh();
        // The item listener is set again on every start and replaces the earlier one.
        initClick();
    }

    private void initClick() {
        XF_clientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ProjectCustomerListActivity.this,ServiceDetailUI.class);
                intent.putExtra("projectId",projectId);
                intent.putExtra("groupId",list.get(position).getGroupId());
                startActivity(intent);
            }
        });
    }

    private void initData() {
        adapter = new XFClientListAdapter(this, getData());
        XF_clientList.setAdapter(adapter);
    }

    private void onRefresh() {
        adapter.updateAdapter(getData());
        // Scrolls back to the first row after each reload.
        XF_clientList.setSelection(0);
    }
    private List<NhTaskSummary> getData() {
        list = new ArrayList<>();
        projectId=getIntent().getLongExtra("projectId",-1);
        // A new list is filled on each call, so earlier references keep their old contents.
        list.addAll(new NhTaskModule().getLastestTasks(this,projectId));
        return list;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResourceEvent event) {
        onRefresh();
    }
}
