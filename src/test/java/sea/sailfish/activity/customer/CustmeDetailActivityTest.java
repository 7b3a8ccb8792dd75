/*
 * Tests the customer detail screen reached from a listing's customers tab. With a stored visit it
 * shows the matching demand's type, budget and phone, plus the visits to the listing. Its call and
 * SMS buttons build tel: and smsto: intents once the permission is involved. Buyers and renters
 * whose customer row is not on the device show placeholder name and phone text.
 */
package sea.sailfish.activity.customer;

import android.Manifest;
import android.app.Activity;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class CustmeDetailActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The customers tab must load one row before it is tapped; the screen returned is the customer
     * detail.
     */
    private static Activity customerOf(Activity listing) {
        listing.findViewById(R.id.houuse_aunt).performClick();
        Host.settle(listing);
        shadowOf(loaded(listing.getWindow().getDecorView(), R.id.customListView, 1)).performItemClick(0);
        return Host.settle(listing);
    }

    @Test
    public void aMatchingCustomerShowsTheDemandAndItsVisitsToTheListingAndReachesTheCustomer() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        Activity customer = customerOf(openListing(backend.start(Backend.BROKER_PHONE)));
        assertEquals(CustmeDetailActivity.class, customer.getClass());
        assertEquals("王五", text(customer, R.id.nav_title));
        assertEquals("两室一厅", text(customer, R.id.roome_type_cont));
        assertEquals("150万元以下", text(customer, R.id.budget_conten));
        assertEquals("13900000005", text(customer, R.id.customer_phont));
        ListView tasks = loaded(customer.getWindow().getDecorView(), R.id.customListView, 1);
        assertEquals("带看了", text(tasks, 0, R.id.task_cont));
        assertEquals("滨湖1-101", text(tasks, 0, R.id.project_name));

        // dial takes the permission each button needs, and returns the intent that was sent with
        // the customer's number as its data.
        assertEquals("tel:13900000005", dial(customer, R.id.call_phone, Manifest.permission.CALL_PHONE).getDataString());
        assertEquals("smsto:13900000005", dial(customer, R.id.sendnote, Manifest.permission.SEND_SMS).getDataString());
    }

    @Test
    public void aBuyerOrRenterWhoseCustomerIsNotOnTheDeviceShowsAsUnknown() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeStrangers();
        Activity main = backend.start(Backend.BROKER_PHONE);
        Activity listing = openListing(main);
        Activity buyer = customerOf(listing);
        assertEquals("(未知)", text(buyer, R.id.customer_name));
        buyer.finish();
        listing.finish();
        // Finishing the buyer detail and the listing brings the main screen back, so the rental
        // list can be reached next and its first rental opened.
        shadowOf(LeaseSupplyFormActivityTest.rentals(main)).performItemClick(0);
        Activity renter = customerOf(Host.settle(main));
        assertEquals("(未知)", text(renter, R.id.customer_name));
        assertEquals("(暂无号码)", text(renter, R.id.customer_phont));
    }
}
