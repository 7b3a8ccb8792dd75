/*
 * Drives the customers tab against the test Backend. The first test stores a buyer demand with a
 * follow-up record and a renter demand without one, then checks each tab's list row and the detail
 * screen opened by clicking it. The second test hosts the fragment in a bare FragmentActivity,
 * selects the renter tab, recreates the activity and checks that the renter tab is still active.
 * Unlike the listings tab, which falls back to sales after a recreate, this tab keeps its
 * selection.
 */
package sea.sailfish.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.activity.customer.DemandDetailActivity;
import sea.sailfish.activity.customer.LeaseDemandFormActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sea.sailfish.Backend.row;
import static sea.sailfish.Backend.store;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class HouseDemandFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void theCustomersTabListsBuyerAndRenterDemandsWithTheirCustomers() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        long now = System.currentTimeMillis();
        long buyer = store("customer", "createCustomers", row("id", 1, "name", "王五", "updatedAt", now));
        long renter = store("customer", "createCustomers", row("id", 2, "name", "赵六", "updatedAt", now));
        // The requirement line is built from roomType, the area range and totalPriceMax, and comes
        // out as "三室 | 80-120㎡ | 300万元以下".
        long demand = store("transdemand", "createDemands", row("id", 3, "roomType", "三室两厅", "areaMin", 80,
                "areaMax", 120, "totalPriceMax", 300, "updatedAt", now, "customers", Collections.singletonList(buyer)));
        // The record points at the demand through bizId, and its content becomes the buyer row's
        // service text.
        store("transrecord", "createRecords", row("id", 4, "bizId", demand, "content", "想看学区房", "updatedAt", now));
        // The lease demand has no requirement fields and no record, so its row shows the three
        // "不限" fallbacks and "没有服务信息".
        long lease = store("leasedemand", "createDemands", row("id", 5, "updatedAt", now,
                "customers", Collections.singletonList(renter)));

        Activity main = backend.start(Backend.BROKER_PHONE);
        View customers = view(main, HouseDemandFragment.class);
        ListView buyers = (ListView) customers.findViewById(R.id.client_qiugou_list);
        assertEquals(1, buyers.getAdapter().getCount());
        assertEquals("王五", text(buyers, 0, R.id.client_name));
        assertEquals("三室 | 80-120㎡ | 300万元以下", text(buyers, 0, R.id.client_yaoqiu));
        assertEquals("想看学区房", text(buyers, 0, R.id.client_yuanyin_shuoming));
        shadowOf(buyers).performItemClick(0);
        DemandDetailActivity detail = (DemandDetailActivity) Host.settle(main);
        assertEquals(demand, detail.demandId);

        customers.findViewById(R.id.title_you_aunt).performClick();
        Host.settle(main);
        // The renter tab reuses the client_qiugou_list id, so the list is looked up again after
        // the switch and settle.
        ListView renters = (ListView) customers.findViewById(R.id.client_qiugou_list);
        assertEquals("赵六", text(renters, 0, R.id.client_name));
        assertEquals("户型不限 | 面积不限 | 价格不限", text(renters, 0, R.id.client_yaoqiu));
        assertEquals("没有服务信息", text(renters, 0, R.id.client_yuanyin_shuoming));
        shadowOf(renters).performItemClick(0);
        detail = (DemandDetailActivity) Host.settle(main);
        assertEquals(lease, detail.demandId);
        // The detail screen is filled from the demand's linked customer, the renter stored
        // earlier.
        assertEquals("赵六", ((android.widget.TextView) detail.findViewById(R.id.customer_name)).getText().toString());
    }

    @Test
    public void theRentersTabIsShownAloneAndStaysSelectedWhenTheScreenTurns() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HouseDemandFragment()).commitNow();
        screen.get().findViewById(R.id.title_you_aunt).performClick();
        Host.settle(screen.get());

        screen.recreate();
        Host.settle(screen.get());
        // After recreate, fragentID holds a single child, so only one tab's fragment is attached.
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragentID)).getChildCount());
        // title_add_aunt opens LeaseDemandFormActivity, which shows that the renter tab is the one
        // selected after the recreate.
        screen.get().findViewById(R.id.title_add_aunt).performClick();
        assertEquals(LeaseDemandFormActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
