/*
 * Drives the buyer-demand form end to end under Robolectric. Each test starts the app as the
 * broker through the Backend rule and opens the form, either from HouseDemandFragment's add button
 * or from a stored demand's detail screen. It fills fields with the Steps helpers and presses the
 * right title button to save. After Host.settle lets the form finish, the test compares the maps
 * pulled for transdemand and customer with the local rows. The @After hook calls locate() with no
 * arguments, so a location set by one test does not carry into the next.
 */
package sea.sailfish.activity.customer;

import android.app.Activity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.amaplocation.GDLocationUtil;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.TransDemand;
import sea.sailfish.fragment.HouseDemandFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sea.sailfish.Backend.row;
import static sea.sailfish.Backend.store;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class TransDemandFormActivityTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void unlocate() {
        locate();
    }

    @Test
    public void aBuyerDemandWithSeveralRoomTypesIsSavedAndSyncedUp() throws Exception {
        // A new fix (the app keeps its first one while it runs) has a city but no district.
        GDLocationUtil.sLocation = null;
        // The city is set before the app starts so that the new fix can read it; because no
        // district is given, the form shows the 请选择 placeholder checked below.
        System.setProperty("location.city", "南京市");
        Activity main = backend.start(Backend.BROKER_PHONE);
        view(main, HouseDemandFragment.class).findViewById(R.id.title_add_aunt).performClick();
        Activity form = Host.settle(main);
        // A new demand defaults its level to C.
        assertEquals("C", text(form, R.id.level));
        assertEquals("请选择", text(form, R.id.district));
        type(form, R.id.name, "周八");
        type(form, R.id.phoneA, "13900000008");
        pick(form, R.id.level_anut, "A");
        // tap toggles each option, so an option that is already selected gets removed. Here 一室一厅
        // starts selected, so tapping all three leaves 两室一厅;三室两厅, joined with ';'.
        tap(form, R.id.roomType_anut, "一室一厅", "两室一厅", "三室两厅");
        assertEquals("两室一厅;三室两厅", text(form, R.id.roomType));
        // In the same way 毛坯 is already selected, so tapping 精装 adds to it and the synced value
        // becomes 毛坯;精装.
        tap(form, R.id.decoration_anut, "精装");
        type(form, R.id.arrMin, "80");
        type(form, R.id.arrMax, "120");
        type(form, R.id.totalPriceMax, "150.5");
        type(form, R.id.community, "滨湖世纪城");
        form.findViewById(R.id.right_btn_area).performClick();
        Host.settle(form);
        // The form closes itself once the settled save is done.
        assertTrue(form.isFinishing());

        Map<String, Object> demand = pulled("transdemand").get(0);
        assertEquals("两室一厅;三室两厅", demand.get("roomType"));
        assertEquals("毛坯;精装", demand.get("decoration"));
        // assertEquals on Objects also compares the boxed types, so 80 must come back as an
        // Integer and 150.5 as a Double.
        assertEquals(80, demand.get("areaMin"));
        assertEquals(150.5, demand.get("totalPriceMax"));
        assertEquals("滨湖世纪城", demand.get("community"));
        // The district that was never picked is sent as absent, not as the placeholder text.
        assertNull(demand.get("district"));
        Map<String, Object> customer = pulled("customer").get(0);
        assertEquals("A", customer.get("level"));
        // The demand links its customer through a one-entry list holding a row with only that
        // customer's id.
        assertEquals(Collections.singletonList(row("id", customer.get("id"))), demand.get("customers"));
        // The local TransDemand row carries the same id as the pulled demand.
        assertEquals(demand.get("id"), rows(TransDemand.class).get(0).getId());
    }

    @Test
    public void aBuyerDemandForAKnownPhoneSyncsTheLevelItGaveTheCustomer() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        // This stored customer has the form's phone but no level. Saving a demand for the same
        // phone must therefore reach this customer and give it the form's default level, C.
        store("customer", "createCustomers", row("id", 1, "name", "周八", "phoneA", "13900000008",
                "updatedAt", System.currentTimeMillis()));
        Activity main = backend.start(Backend.BROKER_PHONE);
        view(main, HouseDemandFragment.class).findViewById(R.id.title_add_aunt).performClick();
        Activity form = Host.settle(main);
        type(form, R.id.phoneA, "13900000008");
        form.findViewById(R.id.right_btn_area).performClick();
        Host.settle(form);
        assertEquals("C", pulled("customer").get(0).get("level"));
    }

    @Test
    public void aBuyerDemandIsEditedFromItsDetailScreenAndSyncedUp() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        // store returns the customer's id, which the demand's customers list then references.
        long customer = store("customer", "createCustomers", row("id", 1, "name", "周八", "level", "C",
                "updatedAt", System.currentTimeMillis()));
        store("transdemand", "createDemands", row("id", 2, "roomType", "两室一厅", "areaMin", 80,
                "updatedAt", System.currentTimeMillis(), "customers", Collections.singletonList(customer)));
        Activity detail = openDemand(backend.start(Backend.BROKER_PHONE));
        // With only areaMin set, the detail screen shows an open range: 80㎡以上.
        assertEquals("80㎡以上", text(detail, R.id.arrav_conten));
        detail.findViewById(R.id.right_btn_area).performClick();
        Activity form = Host.settle(detail);
        assertEquals("周八", text(form, R.id.name));
        type(form, R.id.arrMax, "100");
        pick(form, R.id.level_anut, "B");
        pick(form, R.id.status_anut, "暂缓");
        form.findViewById(R.id.right_btn_area).performClick();
        Host.settle(form);

        // The detail screen stays open and is refreshed after the form closes. Adding areaMax
        // turns the range into 80-100㎡, and the level and status follow the edits.
        assertEquals("80-100㎡", text(detail, R.id.arrav_conten));
        assertEquals("B", text(detail, R.id.rank_conten));
        assertEquals("暂缓", text(detail, R.id.start_conten));
        Map<String, Object> demand = pulled("transdemand").get(0);
        assertEquals(100, demand.get("areaMax"));
        assertEquals("暂缓", demand.get("status"));
        assertEquals("B", pulled("customer").get(0).get("level"));
        // After the settled save, the local row is left with sync state 0.
        assertEquals(0, rows(TransDemand.class).get(0).getSyncState());
    }

    @Test
    public void aPickReturningToTheFormRecreatedMeanwhileLeavesTheFormToBeSaved() throws Exception {
        Activity main = backend.start(Backend.BROKER_PHONE);
        view(main, HouseDemandFragment.class).findViewById(R.id.title_add_aunt).performClick();
        // Building the form by hand from the intent the add button started gives a controller, so
        // the activity can be recreated partway through the flow.
        ActivityController<TransDemandFormActivity> form = Robolectric.buildActivity(TransDemandFormActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        form.get().findViewById(R.id.decoration_anut).performClick();
        // The request code is only peeked, which leaves the intent in place for Host.settle to
        // open the picker; the result is replayed later with this code.
        int requestCode = shadowOf(form.get()).peekNextStartedActivityForResult().requestCode;
        Activity picker = Host.settle(form.get());
        picker.findViewById(R.id.right_btn_area).performClick();
        // The recreation happens after the picker has answered but before the result arrives. The
        // result therefore reaches a new form instance, which must still be able to save.
        form.recreate();
        shadowOf(form.get()).callOnActivityResult(requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        type(form.get(), R.id.name, "周八");
        form.get().findViewById(R.id.right_btn_area).performClick();
        // The rows are read right after the click without settling, so the local save has already
        // happened; exactly one demand is stored.
        assertEquals("周八", rows(Customer.class).get(0).getName());
        assertEquals(1, rows(TransDemand.class).size());
    }

    @Test
    public void theDistrictPickerSaysSoWhenTheCityHasNoDistrictList() throws Exception {
        // The fix supplies 镜湖区, which the form shows, but pressing the district picker only shows
        // the toast 未读取到参数.
        locate("芜湖市", "镜湖区");
        Activity main = backend.start(Backend.BROKER_PHONE);
        view(main, HouseDemandFragment.class).findViewById(R.id.title_add_aunt).performClick();
        Activity form = Host.settle(main);
        assertEquals("镜湖区", text(form, R.id.district));
        form.findViewById(R.id.district_anut).performClick();
        assertEquals("未读取到参数", ShadowToast.getTextOfLatestToast());
    }
}
