package sea.sailfish.service.house;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.app.App;
import sea.sailfish.dbo.house.LeaseDemand;
import sea.sailfish.dbo.house.LeaseRecord;
import sea.sailfish.dbo.house.LeaseSupply;
import sea.sailfish.dbo.house.TransRecord;
import sea.sailfish.dbo.house.TransSupply;
import sea.sailfish.fragment.HouseDemandFragment;
import sea.sailfish.utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sea.sailfish.Backend.row;
import static sea.sailfish.Backend.store;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class ModelFetchServiceTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void aPullAtStartBringsWhatAnotherDeviceStoredWithItsFilesAndRefreshesTheLists() throws Exception {
        Activity main = backend.start(Backend.BROKER_PHONE);
        ListView buyers = (ListView) view(main, HouseDemandFragment.class).findViewById(R.id.client_qiugou_list);
        assertEquals(View.GONE, buyers.getVisibility());
        long[] ids = storeVisit();
        long owner = store("customer", "createCustomers", row("id", 1, "name", "孙七", "updatedAt", System.currentTimeMillis()));
        long rental = store("leasesupply", "createSupplies", row("id", 2, "cityCode", "南京市",
                "updatedAt", System.currentTimeMillis(), "customers", Collections.singletonList(owner)));
        // A file the stand-in keeps stands for the voice clip.
        store("leaserecord", "createRecords", row("id", 3, "houseId", rental, "audioPath", "idwork1.png",
                "photoPath", "idfront1.png", "updatedAt", System.currentTimeMillis()));

        Host.launch();
        assertEquals("王五", text(buyers, 0, R.id.client_name));
        TransSupply house = rows(TransSupply.class).get(0);
        assertEquals(ids[0], house.getId());
        assertEquals(0, house.getSyncState());
        assertEquals(ids[1], rows(TransRecord.class).get(0).getBizId());
        assertEquals(owner, rows(LeaseSupply.class).get(0).getCustomerId());
        assertEquals("idwork1.png", rows(LeaseRecord.class).get(0).getAudioPath());
        assertTrue(FileUtil.isPhotoExists("room1.png") && FileUtil.isPhotoExists("project1.png") && FileUtil.isPhotoExists("idfront1.png"));
        assertTrue(FileUtil.isAudioExists("idwork1.png"));
        assertTrue(App.getCity().getCityList().contains("南京市"));
    }

    @Test
    public void demandsWithoutCustomersArePulledAndSoAreTheOnesAfterThem() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        long now = System.currentTimeMillis();
        long renter = store("customer", "createCustomers", row("id", 1, "name", "赵六", "updatedAt", now));
        store("leasedemand", "createDemands", row("id", 2, "updatedAt", now, "customers", Collections.emptyList()));
        store("leasedemand", "createDemands", row("id", 3, "updatedAt", now));
        store("leasedemand", "createDemands", row("id", 4, "updatedAt", now, "customers", Collections.singletonList(renter)));

        backend.start(Backend.BROKER_PHONE);
        List<LeaseDemand> demands = rows(LeaseDemand.class);
        assertEquals(3, demands.size());
        assertEquals(renter, demands.get(2).getCustomerId());
    }
}
