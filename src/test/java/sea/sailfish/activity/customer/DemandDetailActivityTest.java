/*
 * Tests the demand detail screen. It checks the header fields, the timeline of records, the houses
 * tab of matching listings, and the call and SMS buttons. A follow-up at a typed house from a
 * renter demand adds that house to the shown houses tab. A demand whose customer is missing shows
 * placeholders. The houses tab must survive pause, resume and recreation without a duplicate. The
 * last tests leave the screen while the houses or the timeline are loading, and check that it is
 * destroyed. houses and followUpAtATypedHouse are package-visible because other tests reuse them.
 */
package sea.sailfish.activity.customer;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.fragment.tenantdetails.HouseListFragment;
import sea.sailfish.fragment.tenantdetails.TimelineFragment;
import sea.sailfish.model.eventbean.ResourceEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sea.sailfish.Backend.row;
import static sea.sailfish.Backend.store;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class DemandDetailActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Opens the houses tab and waits for one row in the HouseListFragment's list; it throws
     * AssertionError if that fragment was never added.
     */
    static ListView houses(DemandDetailActivity detail) {
        detail.findViewById(R.id.houuse_aunt).performClick();
        Host.settle(detail);
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HouseListFragment) {
                return loaded(fragment.getView(), R.id.taskListView, 1);
            }
        }
        throw new AssertionError();
    }

    /**
     * Types a community and room that match no stored listing, adds a remark and saves, then
     * settles until the follow-up closes.
     */
    public static void followUpAtATypedHouse(Activity detail) {
        detail.findViewById(R.id.addTask).performClick();
        Activity follow = Host.settle(detail);
        type(follow, R.id.community, "新城小区");
        type(follow, R.id.room_no, "8-808");
        type(follow, R.id.remark, "路过看了");
        follow.findViewById(R.id.right_btn_area).performClick();
        Host.settle(follow);
    }

    @Test
    public void aDemandShowsItsHeaderTimelineAndMatchingHousesAndReachesItsCustomer() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        DemandDetailActivity detail = (DemandDetailActivity) openDemand(backend.start(Backend.BROKER_PHONE));
        assertEquals("住宅：", text(detail, R.id.roome_type));
        assertEquals("两室一厅", text(detail, R.id.roome_type_cont));
        assertEquals("80-120㎡", text(detail, R.id.arrav_conten));
        assertEquals("150万元以下", text(detail, R.id.budget_conten));
        assertEquals("A", text(detail, R.id.rank_conten));
        assertEquals("王五", text(detail, R.id.customer_name));

        ListView timeline = loaded(detail.getWindow().getDecorView(), R.id.taskListView, 1);
        // The first timeline row is the stored visit, so its type and project name come from that
        // record.
        assertEquals("带看", text(timeline, 0, R.id.sole_title_task_type));
        assertEquals("滨湖1-101", text(timeline, 0, R.id.project_name));
        assertEquals("滨湖1-101", text(houses(detail), 0, R.id.housing_name));

        assertEquals("tel:13900000005", dial(detail, R.id.call_phone, Manifest.permission.CALL_PHONE).getDataString());
        assertEquals("smsto:13900000005", dial(detail, R.id.sendnote, Manifest.permission.SEND_SMS).getDataString());
    }

    @Test
    public void aFollowUpAtATypedHouseFromARenterDemandAddsItToTheShownHousesTab() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        long now = System.currentTimeMillis();
        // The stored renter, owner, rental and renter demand are linked by the visit record
        // through bizId and houseId, so the demand starts with one house in its tab.
        long renter = store("customer", "createCustomers", row("id", 1, "name", "吴九", "updatedAt", now));
        long owner = store("customer", "createCustomers", row("id", 5, "name", "孙七", "updatedAt", now));
        long house = store("leasesupply", "createSupplies", row("id", 2, "community", "庐阳新村", "updatedAt", now,
                "customers", Collections.singletonList(owner)));
        long demand = store("leasedemand", "createDemands", row("id", 3, "updatedAt", now,
                "customers", Collections.singletonList(renter)));
        store("leaserecord", "createRecords", row("id", 4, "bizId", demand, "houseId", house, "type", "VISIT",
                "content", "带看了", "at", now, "updatedAt", now));
        Activity main = backend.start(Backend.BROKER_PHONE);
        // Switches the main screen to the renter demands, so openDemand opens the renter demand
        // rather than a buyer demand.
        LeaseDemandFormActivityTest.renters(main);
        DemandDetailActivity detail = (DemandDetailActivity) openDemand(main);
        ListView houses = houses(detail);
        followUpAtATypedHouse(detail);
        // The tab must reload to two houses, with the typed one first; its name is community and
        // room joined.
        Host.await(() -> houses.getAdapter().getCount() == 2);
        assertEquals("新城小区8-808", text(houses, 0, R.id.housing_name));
    }

    @Test
    public void aDemandWhoseCustomerIsNotOnTheDeviceShowsAsUnknown() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeStrangers();
        Activity main = backend.start(Backend.BROKER_PHONE);
        Activity buyer = openDemand(main);
        assertEquals("(未知)", text(buyer, R.id.customer_name));
        buyer.finish();
        // Switching to renters before opening again reaches the renter demand with a missing
        // customer.
        LeaseDemandFormActivityTest.renters(main);
        Activity renter = openDemand(main);
        assertEquals("(未知)", text(renter, R.id.customer_name));
        assertEquals("(暂无号码)", text(renter, R.id.customer_phont));
    }

    @Test
    public void theHousesTabStaysWhenTheUserComesBackAndIsNotAddedTwiceOnRotation() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        DemandDetailActivity detail = (DemandDetailActivity) openDemand(backend.start(Backend.BROKER_PHONE));
        houses(detail);
        // After pause and resume the houses container must still be visible, and the recreated
        // screen's tab list must hold the timeline and the houses fragment once each.
        lifecycle(detail).pause().resume();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.houuse_FG).getVisibility());
        assertEquals(Arrays.asList("TimelineFragment", "(HouseListFragment)"), tabs(lifecycle(detail).recreate().get()));
    }

    @Test
    public void leavingWhileTheHousesLoadIsSafe() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        Activity detail = openDemand(backend.start(Backend.BROKER_PHONE));
        // The timeline is allowed to finish loading first, so the leave step happens while the
        // houses load.
        loaded(detail.getWindow().getDecorView(), R.id.taskListView, 1);
        leaveWhileLoading(detail);
        assertTrue(detail.isDestroyed());
    }

    @Test
    public void leavingWhileTheTimelineReloadsIsSafe() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        DemandDetailActivity detail = (DemandDetailActivity) openDemand(backend.start(Backend.BROKER_PHONE));
        loaded(detail.getWindow().getDecorView(), R.id.taskListView, 1);
        TimelineFragment timeline = (TimelineFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The R_TRANS_RECORD event makes the timeline reload, and the screen is left before the
        // reloaded rows arrive.
        timeline.onResourceEvent(new ResourceEvent("R_TRANS_RECORD"));
        leaveBeforeRows(detail, timeline, "myhandler", "CODER");
        assertTrue(detail.isDestroyed());
    }
}
