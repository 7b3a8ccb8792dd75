/*
 * Drives the home listings tab against the test Backend. The test stores a customer, two sale
 * supplies and two follow-up records, starts the main screen as a broker and switches to the tab.
 * It then reads the rendered rows, switches to the rental tab to see its empty placeholder, and
 * opens a supply's detail screen. The second test hosts the fragment alone in a bare
 * FragmentActivity to check which tab comes back after the activity is recreated.
 */
package sea.sailfish.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.activity.customer.SupplyDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static sea.sailfish.Backend.row;
import static sea.sailfish.Backend.store;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class HomeSupplyFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void theListingsTabListsSaleListingsWithTheirLatestFollowUpAndRentalsWithThePlaceholder() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        long now = System.currentTimeMillis();
        // store returns the id the backend gives the row, and that id links the customer to the
        // supplies stored next.
        long customer = store("customer", "createCustomers", row("id", 1, "name", "李四", "updatedAt", now));
        // Supply 2 is two minutes old and supply 3 is one minute old, so with newest first, 3 is
        // row 0 and 2 is row 1.
        store("transsupply", "createSupplies", row("id", 2, "community", "庐阳", "roomNo", "2-202",
                "updatedAt", now - 120000, "customers", Collections.singletonList(customer)));
        long house = store("transsupply", "createSupplies", row("id", 3, "community", "滨湖", "roomNo", "1-101",
                "hasKey", true, "updatedAt", now - 60000, "customers", Collections.singletonList(customer)));
        // Both records hang off supply 3 through houseId. The one stamped now is the latest, so
        // its text is what row 0 shows; supply 2 has no record and gets the placeholder summary
        // instead.
        store("transrecord", "createRecords", row("id", 4, "houseId", house, "content", "约了周末看房", "updatedAt", now - 30000));
        store("transrecord", "createRecords", row("id", 5, "houseId", house, "content", "业主降价", "updatedAt", now));

        Activity main = backend.start(Backend.BROKER_PHONE);
        main.findViewById(R.id.main_FY_aunt).performClick();
        // Host.settle returns an Activity, which here is still the main screen and gives view()
        // the host for the fragment lookup.
        View home = view(Host.settle(main), HomeSupplyFragment.class);
        ListView sales = (ListView) home.findViewById(R.id.housing_shou_list);
        assertEquals(2, sales.getAdapter().getCount());
        assertEquals("滨湖1-101", text(sales, 0, R.id.housing_name));
        assertEquals("业主降价", text(sales, 0, R.id.housing_yaoqiu));
        // The expected date is formatted from the same now with the same pattern, so the check
        // passes on whatever day the test runs.
        assertEquals(new SimpleDateFormat("MM月dd日").format(new Date(now)), text(sales, 0, R.id.housing_updata_tiem));
        // getView with a null convertView inflates a fresh row for position 0. Supply 3 was stored
        // with hasKey true, so its key marker must be visible.
        assertEquals(View.VISIBLE, sales.getAdapter().getView(0, null, sales).findViewById(R.id.ishaseKey).getVisibility());
        assertEquals("价格未知 | 户型未知 | 面积未知 | 装修未知", text(sales, 1, R.id.housing_yaoqiu));

        home.findViewById(R.id.title_you_aunt).performClick();
        Host.settle(main);
        View rentals = view(main, LeaseSupplyFragment.class);
        // No rental supply was stored, so the rental tab shows zanwei and hides its list.
        assertEquals(View.VISIBLE, rentals.findViewById(R.id.zanwei).getVisibility());
        assertEquals(View.GONE, rentals.findViewById(R.id.housing_zu_list).getVisibility());

        // The sale list still holds its adapter after the tab switch, so clicking its first row
        // opens supply 3.
        shadowOf(sales).performItemClick(0);
        SupplyDetailActivity detail = (SupplyDetailActivity) Host.settle(main);
        // supplyId must be the id the backend returned for supply 3, not the literal id given to
        // row().
        assertEquals(house, detail.supplyId);
        assertEquals("滨湖1-101", ((TextView) detail.findViewById(R.id.houae_name)).getText().toString());
    }

    @Test
    public void theSaleTabIsShownAloneWhenTheScreenTurns() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        // A bare FragmentActivity holds only this fragment, so the recreate that follows tests the
        // fragment's own state handling.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeSupplyFragment()).commitNow();
        screen.get().findViewById(R.id.title_you_aunt).performClick();
        Host.settle(screen.get());

        // The rental tab was selected before recreate; afterwards both tab children exist, and the
        // sale tab is the visible one.
        screen.recreate();
        Host.settle(screen.get());
        ViewGroup tabs = screen.get().findViewById(R.id.housing_fragment);
        assertEquals(2, tabs.getChildCount());
        assertNotNull(tabs.getChildAt(0).findViewById(R.id.housing_shou_list));
        assertEquals(View.VISIBLE, tabs.getChildAt(0).getVisibility());
        assertEquals(View.GONE, tabs.getChildAt(1).getVisibility());
    }
}
