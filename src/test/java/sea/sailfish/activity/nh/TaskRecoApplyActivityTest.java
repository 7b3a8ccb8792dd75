/*
 * Walks the customer report form. A verified broker reports a customer from the project list; the
 * task, the customer and the demand rows must be stored, and the customer then appears in the
 * project's customer list. Reporting the same phone again is refused before any service starts. An
 * unverified broker is sent to identity verification. A service-level test checks that editing a
 * customer while a report syncs leaves that customer's sync state as it was.
 */
package sea.sailfish.activity.nh;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.activity.mine.AuthenIDentityActivity;
import sea.sailfish.db.DbUtil;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.module.house.CustomerModule;
import sea.sailfish.service.nh.TaskRecoService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskRecoApplyActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Logs in from the start screen with the given phone and opens the new-house project list.
     */
    private static Activity projects(Backend backend, String phone) throws Exception {
        Activity main = backend.loginFromStart(phone);
        main.findViewById(R.id.main_XF_aunt).performClick();
        return Host.settle(main);
    }

    /**
     * Types the name and both phones, submits, and returns the screen that follows the submit.
     */
    private static Activity fill(Activity form, String name, String phone1, String phone2) {
        ((EditText) form.findViewById(R.id.report_name)).setText(name);
        ((EditText) form.findViewById(R.id.report_phone1)).setText(phone1);
        ((EditText) form.findViewById(R.id.report_phone2)).setText(phone2);
        form.findViewById(R.id.report_end).performClick();
        return Host.settle(form);
    }

    @Test
    public void aBrokerReportsACustomerWhoThenShowsInTheProjectsCustomerList() throws Exception {
        Activity main = projects(backend, Backend.BROKER_PHONE);
        ((ListView) main.findViewById(R.id.mxf_list)).getChildAt(0).findViewById(R.id.xf_report).performClick();
        Activity form = Host.settle(main);
        // Picks two need types and a free-text need; the stored intention joins the picked types
        // with ";".
        form.findViewById(R.id.need_dp).performClick();
        form.findViewById(R.id.need_zz).performClick();
        ((EditText) form.findViewById(R.id.need_qt)).setText("想买三居");
        fill(form, "张三", "13912345678", "13912345679");
        assertEquals("报备成功", ShadowToast.getTextOfLatestToast());
        YSQLiteDatabase db = new YSQLiteDatabase(form, false);
        NhTask task = db.query(NhTask.class).toObject();
        db.close();
        assertEquals("底铺;住宅", task.getCustomerIntention());
        assertEquals(Reports.PROJECT_ID, task.getProjectId());
        // The task's customer is the new unsynced (syncState 0) customer whose second phone was
        // entered.
        assertEquals(task.getCustomerId(), (long) DbUtil.getLong(form, "SELECT id FROM customer WHERE syncState = 0 AND phoneB = '13912345679'"));
        assertEquals(task.getBizId(), (long) DbUtil.getLong(form, "SELECT id FROM TransDemand WHERE syncState = 0"));

        ((ListView) main.findViewById(R.id.mxf_list)).performItemClick(null, 0, 0);
        Activity detail = Host.settle(main);
        detail.findViewById(R.id.XF_client_list_anut).performClick();
        Activity customers = Host.settle(detail);
        ListView rows = customers.findViewById(R.id.XF_clientList);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("已报备", ((TextView) rows.getChildAt(0).findViewById(R.id.status_set)).getText().toString());

        customers.findViewById(R.id.right_btn_area).performClick();
        // Enters the known phone as the second phone with the first one empty; the duplicate must
        // still be caught.
        Activity again = fill(Host.settle(customers), "张三", "", "13912345678");
        assertEquals("客户已报备！", ShadowToast.getTextOfLatestToast());
        // A refused report starts no service and adds no task.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals(1, (long) DbUtil.getLong(again, "SELECT count(*) FROM NhTask"));
    }

    @Test
    public void aBrokerWithoutAVerifiedProfileIsSentToVerifyFirst() throws Exception {
        // 13900000009 is a broker without a verified profile; the report button shows a dialog
        // instead of the form.
        Activity main = projects(backend, "13900000009");
        ((ListView) main.findViewById(R.id.mxf_list)).getChildAt(0).findViewById(R.id.xf_report).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AuthenIDentityActivity.class, Host.settle(main).getClass());
    }

    @Test
    public void aCustomerEditedWhileAReportSyncsTheCustomersStaysToBeSent() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        Context context = RuntimeEnvironment.getApplication();
        Customer known = new Customer();
        known.setId(1);
        // Customer 1 starts at sync state 2; the test expects it to stay 2 after the report.
        known.setSyncState(2);
        DbUtil.save(context, known);
        ServiceController<TaskRecoService> report = Robolectric.buildService(TaskRecoService.class, Reports.intent("张三", "13912345678")).create();
        // The report starts inside holding; once a request is in flight (network not idle),
        // customer 1 is edited through CustomerModule.
        backend.holding(() -> {
            report.startCommand(0, 1);
            Host.await(() -> !Host.networkIdle());
            CustomerModule.update(context, 1, "李四", "13900000001", null, null, null, null);
        });
        // Waits until the service stops itself, so the checks run after the report finishes.
        Host.await(() -> shadowOf(report.get()).isStoppedBySelf());
        assertEquals(1, (long) DbUtil.getLong(context, "SELECT count(*) FROM NhTask"));
        assertEquals(2, DbUtil.get(context, Customer.class, 1).getSyncState());
    }
}
