/*
 * Smoke test for the two approval screens: the report approval screen shows its title and takes a
 * click on each field and button. The visit approval screen opens without finishing at once.
 */
package sea.sailfish.activity.nh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sea.sailfish.Host;
import sea.sailfish.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TaskRecoApproveActivityTest {
    @Test
    public void theApprovalScreensOpenWithTheirViews() {
        Context context = RuntimeEnvironment.getApplication();
        Activity reco = Host.start(new Intent(context, TaskRecoApproveActivity.class));
        assertEquals(context.getString(R.string.RecoApprove), ((TextView) reco.findViewById(R.id.nav_title)).getText().toString());
        // Clicks every field and both buttons; the test passes when none of them throws.
        for (int id : new int[]{R.id.audik_data, R.id.audik_name, R.id.audik_phone, R.id.audik_need_type,
                R.id.audik_need_qt, R.id.OFF_aunt, R.id.OK_aunt}) {
            reco.findViewById(id).performClick();
        }
        assertFalse(Host.start(new Intent(context, TaskVisitApproveActivity.class)).isFinishing());
    }
}
