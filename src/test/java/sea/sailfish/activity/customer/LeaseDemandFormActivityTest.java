/*
 * Tests the renter demand form in three ways: creating a demand from the customers tab, editing a
 * stored demand from its detail screen, and the district picker's message when the located city
 * has no district list. Each save is read back from both sides: pulled gives what the backend
 * holds after the upload, and rows gives the local database. The @After hook calls locate() with
 * no arguments, clearing the location properties the third test sets so later tests start without
 * them.
 */
package sea.sailfish.activity.customer;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.dbo.house.LeaseDemand;
import sea.sailfish.fragment.HouseDemandFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sea.sailfish.Backend.row;
import static sea.sailfish.Backend.store;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class LeaseDemandFormActivityTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void unlocate() {
        locate();
    }

    /**
     * Switches the customers fragment to its renter tab and returns that fragment's view, where
     * both the add button and the renter list live. Settling lets the switch finish before callers
     * look up views inside it.
     */
    static View renters(Activity main) {
        View customers = view(main, HouseDemandFragment.class);
        customers.findViewById(R.id.title_you_aunt).performClick();
        Host.settle(main);
        return customers;
    }

    @Test
    public void aRenterDemandIsSavedWithTheCustomersGenderAndSyncedUp() throws Exception {
        Activity main = backend.start(Backend.BROKER_PHONE);
        renters(main).findViewById(R.id.title_add_aunt).performClick();
        Activity form = Host.settle(main);
        assertEquals(LeaseDemandFormActivity.class, form.getClass());
        type(form, R.id.cusenName, "吴九");
        type(form, R.id.phoneA, "13900000007");
        form.findViewById(R.id.genderwoman).performClick();
        // Ticking joint rent is what makes leaseStyle read 合租 below.
        form.findViewById(R.id.jointRent).performClick();
        // Only 南北 is tapped, yet the stored value is 南;南北, so 南 was already chosen when the screen
        // opened, and the choices are joined with ';'.
        tap(form, R.id.direction_anut, "南北");
        type(form, R.id.totalPriceMax, "3000");
        form.findViewById(R.id.right_btn_area).performClick();
        Host.settle(form);
        // The form finishes only once the save has gone through; this is checked before the
        // backend is read.
        assertTrue(form.isFinishing());

        Map<String, Object> demand = pulled("leasedemand").get(0);
        assertEquals("合租", demand.get("leaseStyle"));
        assertEquals("南;南北", demand.get("direction"));
        // The typed text reaches the backend as the integer 3000, not as a string.
        assertEquals(3000, demand.get("totalPriceMax"));
        assertEquals("女", pulled("customer").get(0).get("gender"));
        // The local row carries the same id as the uploaded demand, which links the two copies.
        assertEquals(demand.get("id"), rows(LeaseDemand.class).get(0).getId());
    }

    @Test
    public void aRenterDemandIsEditedFromItsDetailScreenAndSyncedUp() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        // store returns the customer's id, which the demand below references through its customers
        // list.
        long customer = store("customer", "createCustomers", row("id", 1, "name", "吴九", "gender", "女",
                "updatedAt", System.currentTimeMillis()));
        store("leasedemand", "createDemands", row("id", 2, "leaseStyle", "整租", "totalPriceMax", 3000,
                "updatedAt", System.currentTimeMillis(), "customers", Collections.singletonList(customer)));
        Activity main = backend.start(Backend.BROKER_PHONE);
        shadowOf((ListView) renters(main).findViewById(R.id.client_qiugou_list)).performItemClick(0);
        Activity detail = Host.settle(main);
        detail.findViewById(R.id.right_btn_area).performClick();
        Activity form = Host.settle(detail);
        assertEquals("吴九", text(form, R.id.cusenName));
        assertEquals("3000", text(form, R.id.totalPriceMax));
        type(form, R.id.totalPriceMax, "2800");
        form.findViewById(R.id.jointRent).performClick();
        form.findViewById(R.id.right_btn_area).performClick();
        Host.settle(form);

        // The open detail screen shows the new budget on return: the typed 2800 is rendered with
        // 万元以下 appended.
        assertEquals("2800万元以下", text(detail, R.id.budget_conten));
        Map<String, Object> demand = pulled("leasedemand").get(0);
        assertEquals(2800, demand.get("totalPriceMax"));
        assertEquals("合租", demand.get("leaseStyle"));
        // Besides the backend copy, the local row's sync state is checked after the edit is
        // pushed.
        assertEquals(0, rows(LeaseDemand.class).get(0).getSyncState());
    }

    @Test
    public void theDistrictPickerSaysSoWhenTheCityHasNoDistrictList() throws Exception {
        // Sets the next location fix before the main screen starts, so the new form's district
        // field is prefilled with 镜湖区.
        locate("芜湖市", "镜湖区");
        Activity main = backend.start(Backend.BROKER_PHONE);
        renters(main).findViewById(R.id.title_add_aunt).performClick();
        Activity form = Host.settle(main);
        assertEquals("镜湖区", text(form, R.id.district));
        form.findViewById(R.id.district_anut).performClick();
        // The toast is the text the app shows when the city has no district list to pick from.
        assertEquals("未读取到参数", ShadowToast.getTextOfLatestToast());
    }
}
