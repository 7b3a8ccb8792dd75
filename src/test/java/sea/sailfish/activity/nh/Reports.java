/*
 * Shared helpers for the new-house tests. They report a customer to the seed project by running
 * the real report service, open a group's timeline and wait for it to load, and confirm a choice
 * in the latest option dialog. Report results are read back from the NhTask table, so a test must
 * be logged in before it calls report.
 */
package sea.sailfish.activity.nh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.db.DbUtil;
import sea.sailfish.service.nh.TaskRecoService;

/**
 * Steps the new-house tests share: a customer reported to the first seed project, its timeline.
 */
public final class Reports {
    /**
     * Id of the first seed project; each report and timeline opened here uses it.
     */
    public static final long PROJECT_ID = 6000000001L;

    private Reports() {
    }

    /**
     * Reports the customer through the report service, as the report form does; returns the
     * customer's task group.
     */
    public static long report(String name, String phone) {
        Context context = RuntimeEnvironment.getApplication();
        // Starts the service and then runs the pending services, so the NhTask rows exist before
        // the query below.
        context.startService(intent(name, phone));
        Host.runServices();
        // Takes the largest groupId in NhTask as the new report's group, so a caller that reports
        // twice gets the later group each time.
        return DbUtil.getLong(context, "SELECT max(groupId) FROM NhTask");
    }

    /**
     * What the report form hands the report service for the customer.
     */
    public static Intent intent(String name, String phone) {
        // Second phone, remark and the single preferred type are all empty, so the report carries
        // only the name and the first phone.
        return new Intent(RuntimeEnvironment.getApplication(), TaskRecoService.class).putExtra("projectId", PROJECT_ID)
                .putExtra("projectName", "滨湖花园").putExtra("customerName", name).putExtra("customerPhone1", phone)
                .putExtra("customerPhone2", "").putExtra("customerFavTypes", new String[]{""}).putExtra("customerRemark", "");
    }

    /**
     * Opens the group's timeline as the customer list does and waits until it has loaded.
     */
    public static ServiceDetailUI timeline(long groupId) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Activity timeline = Host.settle(Host.start(new Intent(context, ServiceDetailUI.class)
                .putExtra("projectId", PROJECT_ID).putExtra("groupId", groupId)));
        // The add_task button shows the gain_TaskRecord text while records load; waiting until the
        // text changes means the timeline has its feeds.
        final String loading = context.getString(R.string.gain_TaskRecord);
        Host.await(() -> !loading.equals(((TextView) timeline.findViewById(R.id.add_task)).getText().toString()));
        return (ServiceDetailUI) timeline;
    }

    /**
     * Picks the option at the index in the option picker in front and confirms it.
     */
    public static void pick(int index) {
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ListView) find(picker, ListView.class, null)).setItemChecked(index, true);
        find(picker, TextView.class, "确定").performClick();
    }

    /**
     * Depth-first search that returns the first view of the given type and, when text is not null,
     * with that exact text. A non-null text casts to TextView, so type must then be a TextView
     * kind. Returns null if nothing matches.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        // The instanceof check inside the loop condition makes leaf views end the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
