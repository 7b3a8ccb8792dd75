/*
 * Shows the report-approval layout and registers the activity itself as click listener on its two
 * action buttons, OFF_aunt and OK_aunt. bindClick's switch holds only a default branch.
 */
package sea.sailfish.activity.nh;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;

/**
 *   审核报备
 */
public class TaskRecoApproveActivity extends BaseBackAppActivity{

    /**
     * Views looked up in initView; only OFF_aunt and OK_aunt receive click listeners.
     */
    private TextView OFF_aunt,audik_data,OK_aunt;
    private TextView audik_name,audik_phone,audik_need_type,audik_need_qt;

    @Override
    protected int getLayout() {
        return R.layout.activity_report_audik;
    }

    @Override
    protected void initView() {

        audik_data = findViewById(R.id.audik_data);
        audik_name = findViewById(R.id.audik_name);
        audik_phone = findViewById(R.id.audik_phone);
        audik_need_type = findViewById(R.id.audik_need_type);
        audik_need_qt = findViewById(R.id.audik_need_qt);
        OFF_aunt = findViewById(R.id.OFF_aunt);
        OK_aunt = findViewById(R.id.OK_aunt);

        OFF_aunt.setOnClickListener(this);
        OK_aunt.setOnClickListener(this);

    }

    @Override
    protected void renderData() {
        // Sets the title only; renderData fills none of the audik_ labels.
        getNavTitleView().setText( R.string.RecoApprove);
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void bindClick(View v) {
        // No case matches a view id, so each click falls through to default and returns.
        switch (v.getId()) {
            default:
                break;
        }
    }


}
