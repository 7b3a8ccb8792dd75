package sea.sailfish.activity.customer;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.fragment.tenantdetails.HouseListFragment;

import static org.junit.Assert.assertEquals;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class DemandDetailActivityTest {
    @Rule
    public Backend backend = new Backend();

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
        assertEquals("带看", text(timeline, 0, R.id.sole_title_task_type));
        assertEquals("滨湖1-101", text(timeline, 0, R.id.project_name));
        assertEquals("滨湖1-101", text(houses(detail), 0, R.id.housing_name));

        assertEquals("tel:13900000005", dial(detail, R.id.call_phone, Manifest.permission.CALL_PHONE).getDataString());
        assertEquals("smsto:13900000005", dial(detail, R.id.sendnote, Manifest.permission.SEND_SMS).getDataString());
    }
}
