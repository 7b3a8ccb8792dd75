/*
 * Follows a valid report into a visit application. After another account marks the report valid,
 * the timeline offers "带看申请". The form is refused without a date, accepts yesterday, and stores a
 * VISIT task in the same group. After that, add_task opens the follow form directly.
 */
package sea.sailfish.activity.nh;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.nh.NhTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskVisitActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void aBrokerAppliesForAVisitOnAValidReport() throws Exception {
        backend.loginFromStart(Backend.BROKER_PHONE);
        long group = Reports.report("张三", "13912345678");
        backend.review("13800000002", group, "有效");
        Host.launch();
        Activity timeline = Reports.timeline(group);
        timeline.findViewById(R.id.add_task).performClick();
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.popup_list);
        // Finds the visit action by its label rather than by position.
        int visit = "带看申请".equals(actions.getAdapter().getItem(0)) ? 0 : 1;
        actions.performItemClick(null, visit, visit);
        Activity form = Host.settle(timeline);
        assertEquals("13912345678", ((TextView) form.findViewById(R.id.leadVisit_phone)).getText().toString());

        form.findViewById(R.id.leadVisit_end).performClick();
        // Submitting before a date is chosen shows this toast and keeps the form open.
        assertEquals("请选择到访日期！", ShadowToast.getTextOfLatestToast());
        // Option 1 in the date picker; the stored visit time must then be within 60 s of one day
        // before now.
        Reports.pick(1);
        form.findViewById(R.id.leadVisit_end).performClick();
        Host.settle(form);
        assertEquals("带访成功", ShadowToast.getTextOfLatestToast());
        YSQLiteDatabase db = new YSQLiteDatabase(form, false);
        NhTask task = db.query(NhTask.class).where("type = 'VISIT'").toObject();
        db.close();
        assertEquals(group, task.getGroupId());
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        assertTrue(Math.abs(task.getAt().getTime() - yesterday) < 60000);

        // With a visit applied, add_task goes straight to the follow form without the action
        // chooser.
        timeline = Reports.timeline(group);
        timeline.findViewById(R.id.add_task).performClick();
        assertEquals(TaskFollowActivity.class, Host.settle(timeline).getClass());
    }
}
