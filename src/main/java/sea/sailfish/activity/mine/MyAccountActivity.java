/*
 * Shows the signed-in account's phone and role, read from App when renderData runs, in two text
 * views that initView looks up. The values are read once per renderData call and are not updated
 * afterwards.
 */
package sea.sailfish.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.app.App;

public class MyAccountActivity extends BaseBackAppActivity {
    private TextView my_phont,my_role;
    @Override
    protected int getLayout() {
        return R.layout.activity_my_account;
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        my_phont = findViewById(R.id.my_phont);
        my_role = findViewById(R.id.my_role);
    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.myaccount);
        my_phont.setText(App.getAccountPhone());
        my_role.setText(App.getAccountRole());
    }
}
