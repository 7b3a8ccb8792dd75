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

    @Test
    public void aMatchingCustomerShowsTheDemandAndItsVisitsToTheListingAndReachesTheCustomer() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        Activity listing = openListing(backend.start(Backend.BROKER_PHONE));
        listing.findViewById(R.id.houuse_aunt).performClick();
        Host.settle(listing);
        shadowOf(loaded(listing.getWindow().getDecorView(), R.id.customListView, 1)).performItemClick(0);
        Activity customer = Host.settle(listing);
        assertEquals(CustmeDetailActivity.class, customer.getClass());
        assertEquals("王五", text(customer, R.id.nav_title));
        assertEquals("两室一厅", text(customer, R.id.roome_type_cont));
        assertEquals("150万元以下", text(customer, R.id.budget_conten));
        assertEquals("13900000005", text(customer, R.id.customer_phont));
        ListView tasks = loaded(customer.getWindow().getDecorView(), R.id.customListView, 1);
        assertEquals("带看了", text(tasks, 0, R.id.task_cont));
        assertEquals("滨湖1-101", text(tasks, 0, R.id.project_name));

        assertEquals("tel:13900000005", dial(customer, R.id.call_phone, Manifest.permission.CALL_PHONE).getDataString());
        assertEquals("smsto:13900000005", dial(customer, R.id.sendnote, Manifest.permission.SEND_SMS).getDataString());
    }
}
