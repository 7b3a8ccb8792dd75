/*
 * Shows the signed-in account's role and title from App and opens the account, feedback, identity
 * and settings screens from the matching rows. initView binds the rows and sets this fragment as
 * their click listener, and start copies the two values into the labels. refreshProfile calls
 * start again on each AccountProfileUpdateEvent. This keeps the labels in step with profile
 * changes without rebuilding the view.
 */
package sea.sailfish.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.mine.AuthenIDentityActivity;
import sea.sailfish.activity.mine.HelpFeedBackActivity;
import sea.sailfish.activity.mine.MyAccountActivity;
import sea.sailfish.activity.mine.ProgramSetActivity;
import sea.sailfish.app.App;
import sea.sailfish.model.eventbean.AccountProfileUpdateEvent;

/**
 * 我的页面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private static final String READ_USER_MESS = "/api/acc";
    private LinearLayout my_details;
    private RelativeLayout my_worktistical,my_feedback,my_IDcerti,my_set;
    private TextView my_anme,my_status;
    public MineFragment() {
        super();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initView(view);
        start();
        return view;
    }
    
    /**
     * Reads App's values on every call rather than caching them, so a refresh shows whatever App
     * holds at that moment; initView must run first because this writes to my_status and my_anme.
     */
    private void start(){
    	 my_status.setText(App.getAccountRole());
         my_anme.setText(App.getAccountTitle());
    }
    
    /**
     * Answers true; refreshProfile only gets events while this instance is registered with
     * EventBus.
     */
    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    private void initView(View view) {
        my_details = view.findViewById(R.id.my_details);
        my_worktistical = view.findViewById(R.id.my_worktistical);
        my_feedback = view.findViewById(R.id.my_feedback);
        my_IDcerti = view.findViewById(R.id.my_IDcerti);
        my_set = view.findViewById(R.id.my_set);
        my_anme = view.findViewById(R.id.my_anme);
        my_status = view.findViewById(R.id.my_status);


        my_details.setOnClickListener(this);
        my_worktistical.setOnClickListener(this);
        my_feedback.setOnClickListener(this);
        my_IDcerti.setOnClickListener(this);
        my_set.setOnClickListener(this);


    }

    /**
     * Each matched row starts its screen with a plain intent that carries no extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //个人中心
            case R.id.my_details:
                Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(intent);
                break;
            //帮助反馈
            case R.id.my_feedback:
                Intent intent1 = new Intent(getActivity(), HelpFeedBackActivity.class);
                startActivity(intent1);
                break;
            //身份认证
            case R.id.my_IDcerti:
                Intent intent2 = new Intent(getActivity(), AuthenIDentityActivity.class);
                startActivity(intent2);
                break;
            //设置
            case R.id.my_set:
                Intent intent3 =new Intent(getActivity(),ProgramSetActivity.class);
                startActivity(intent3);
                break;

        }
    }
    
    /**
     * Delivered on the main thread, so start can set the label text directly; the event's fields
     * are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshProfile(AccountProfileUpdateEvent event) {
    	start();
    }
}
