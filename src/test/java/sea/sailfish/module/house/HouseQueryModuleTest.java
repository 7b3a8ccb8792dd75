/*
 * Checks the order and follow-up text of the list that HouseQueryModule.getTransDemand returns.
 * Each demand's time is its latest follow-up record's time when it has one and its own updatedAt
 * otherwise. Rows are sorted newest first, with ties broken by customer name.
 */
package sea.sailfish.module.house;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sea.sailfish.Backend;

import static org.junit.Assert.assertEquals;
import static sea.sailfish.Backend.row;
import static sea.sailfish.Backend.store;

@RunWith(RobolectricTestRunner.class)
public class HouseQueryModuleTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Every call passes the same literal ids, so the test only ever uses the ids that store
     * returns.
     */
    private static long demand(String customer, long updatedAt) {
        long id = store("customer", "createCustomers", row("id", 1, "name", customer, "updatedAt", updatedAt));
        return store("transdemand", "createDemands", row("id", 2, "updatedAt", updatedAt, "customers", Collections.singletonList(id)));
    }

    @Test
    public void eachDemandIsListedOnceWithItsLatestFollowUpNewestFirstAndTiesByCustomerName() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        long hour = 3600000L;
        // now is cut to whole seconds so the stored times compare exactly with the values read
        // back.
        long now = System.currentTimeMillis() / 1000 * 1000;
        long followed = demand("王五", now - 3 * hour);
        // The follow-up at now-1h beats the demand's own now-3h, so 王五's demand sorts first. The
        // older now-5h record is not the one shown.
        store("transrecord", "createRecords", row("id", 3, "bizId", followed, "content", "第二次", "updatedAt", now - hour));
        store("transrecord", "createRecords", row("id", 4, "bizId", followed, "content", "第一次", "updatedAt", now - 5 * hour));
        long plain = demand("赵六", now - 2 * hour);
        long bob = demand("Bob", now - 4 * hour);
        // Bob and Alice share now-4h, so the name tie-break puts Alice before Bob; the expected
        // order is followed, plain, alice, bob.
        long alice = demand("Alice", now - 4 * hour);
        backend.start(Backend.BROKER_PHONE);

        // getTransDemand is called with null as its second argument.
        List<DemandSummary> rows = HouseQueryModule.getTransDemand(RuntimeEnvironment.getApplication(), null);
        List<Long> ids = new ArrayList<>();
        for (DemandSummary summary : rows) {
            ids.add(summary.getId());
        }
        assertEquals(Arrays.asList(followed, plain, alice, bob), ids);
        assertEquals("第二次", rows.get(0).getServiceDescription());
        assertEquals(now - hour, rows.get(0).getUpdatedAt().getTime());
        assertEquals("没有服务信息", rows.get(1).getServiceDescription());
    }
}
