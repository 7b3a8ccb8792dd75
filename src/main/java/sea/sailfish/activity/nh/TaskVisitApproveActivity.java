/*
 * Displays the visit-approval layout and nothing more: onCreate calls the superclass, then sets
 * the content view, binding no views and reading no data.
 */
package sea.sailfish.activity.nh;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import sea.sailfish.R;

/**
 * 带访审核
 */
public class TaskVisitApproveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leadaudik);
    }
}
