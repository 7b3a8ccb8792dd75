/*
 * Checks that the project's customer list shows one row per reported customer with the status of
 * that customer's latest task, and that tapping a row opens that customer's timeline. The test
 * reports two customers through the real services and gives only the first a visit. It then opens
 * the list screen directly and reads the rows through the adapter. Row order is never assumed.
 */
package sea.sailfish.activity.nh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.service.nh.TaskVisitService;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProjectCustomerListActivityTest {
    @Rule
    public Backend backend = new Backend();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsEachCustomersLatestTaskAndARowOpensItsTimeline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Marks the app as already run before Host.launch, so the launch does not take its
        // first-run path.
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        backend.login(Backend.BROKER_PHONE);
        Host.launch();
        // The returned value is the customer's task group; it is passed as "taskId" to the visit
        // service and is later expected as the timeline's "groupId".
        long visited = Reports.report("张三", "13912345678");
        context.startService(new Intent(context, TaskVisitService.class).putExtra("taskId", visited)
                .putExtra("visitAt", System.currentTimeMillis()));
        Host.runServices();
        // The second customer gets no visit, so its row must still show the report status "已报备".
        Reports.report("李四", "13912340000");

        Activity list = Host.settle(Host.start(new Intent(context, ProjectCustomerListActivity.class)
                .putExtra("projectId", Reports.PROJECT_ID).putExtra("projectName", "滨湖花园")));
        ListView rows = list.findViewById(R.id.XF_clientList);
        ListAdapter adapter = rows.getAdapter();
        assertEquals(2, adapter.getCount());
        // Finds which adapter position holds 张三 instead of relying on list order, so the other row
        // is always 1 - first.
        int first = "张三".equals(text(adapter.getView(0, null, rows), R.id.client_name)) ? 0 : 1;
        View row = adapter.getView(first, null, rows);
        assertEquals("13912345678", text(row, R.id.client_phone));
        assertEquals("带看待审", text(row, R.id.status_set));
        assertEquals("已报备", text(adapter.getView(1 - first, null, rows), R.id.status_set));

        rows.performItemClick(row, first, first);
        Activity timeline = Host.settle(list);
        assertEquals(ServiceDetailUI.class, timeline.getClass());
        assertEquals(visited, timeline.getIntent().getLongExtra("groupId", -1));
    }
}
