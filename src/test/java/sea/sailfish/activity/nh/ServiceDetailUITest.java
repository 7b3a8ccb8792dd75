/*
 * Covers the timeline of one customer's task group. It reports a customer, has a second account
 * review the report, and checks that the feeds show newest first and that opening the timeline
 * clears the group's unread message. A feed written straight into the database appears only after
 * a resource event and after the main looper runs the reload's result. The add-task button then
 * offers two actions, and the follow-up action opens the follow form.
 */
package sea.sailfish.activity.nh;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.adapterbean.TaskDetailVO;
import sea.sailfish.db.DbUtil;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.nh.NhTaskFeed;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.utils.IdWorker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceDetailUITest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void theTimelineShowsTheFeedsNewestFirstAndOffersTheBrokersActions() throws Exception {
        backend.loginFromStart(Backend.BROKER_PHONE);
        long group = Reports.report("张三", "13912345678");
        Thread.sleep(1000); // the app keeps times to the second
        // Another account marks the report valid, which adds the "审核有效" feed and an unread message
        // for the group.
        backend.review("13800000002", group, "有效");
        // Counts unread (status 1) messages whose flag names this project and task group.
        String unread = "SELECT count(*) FROM NewMessage WHERE status = 1 AND flag = 'PROJECT:" + Reports.PROJECT_ID + ":TASK_GROUP:" + group + "'";
        Activity main = Host.launch();
        assertEquals(1, (long) DbUtil.getLong(main, unread));

        Activity timeline = Reports.timeline(group);
        ListAdapter feeds = ((ListView) timeline.findViewById(R.id.service_detaeils_list)).getAdapter();
        assertEquals("审核有效", ((TaskDetailVO) feeds.getItem(0)).getContent());
        assertEquals("报备客户张三", ((TaskDetailVO) feeds.getItem(1)).getContent());
        assertEquals(0, (long) DbUtil.getLong(timeline, unread));

        // Stores a feed behind the screen's back, so only the event below can make it show up.
        NhTaskFeed call = new NhTaskFeed();
        call.setId(IdWorker.nextId());
        call.setTaskId(group);
        call.setGroupId(group);
        call.setCreatedAt(new Date());
        call.setUpdatedAt(call.getCreatedAt());
        call.setAt(call.getCreatedAt());
        call.setContent("客户来电");
        YSQLiteDatabase db = new YSQLiteDatabase(timeline, true);
        db.save(call);
        db.close();
        ((ServiceDetailUI) timeline).onMessageEvent(new ResourceEvent("R_NH_TASK_AND_FEED"));
        // Polls for up to 20 seconds until the main looper has queued work, that is, until the
        // background reload has posted its rows.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // until the reload hands its rows to the main thread
        }
        // Until the looper runs, the adapter still holds the old two feeds; idling it applies the
        // new list.
        assertEquals(2, feeds.getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, feeds.getCount());

        timeline.findViewById(R.id.add_task).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView actions = chooser.findViewById(R.id.popup_list);
        assertEquals(2, actions.getAdapter().getCount());
        // Finds the follow-up action by its label, since the order of the two actions is not
        // assumed.
        int follow = "服务跟进".equals(actions.getAdapter().getItem(0)) ? 0 : 1;
        actions.performItemClick(null, follow, follow);
        assertEquals(TaskFollowActivity.class, Host.settle(timeline).getClass());
    }
}
