/*
 * Tests the rental listing form in four ways. A listing is created with pickers, toggles and a
 * camera photo, and a stored listing is edited from its detail screen. An edit keeps a floor value
 * that has no total and deletes one photo from a long strip. The district picker shows a message
 * for a city without a district list. Rows are seeded through Backend.store after login and before
 * the main screen starts. Results are read back through pulled for the backend and rows for the
 * local database, and the @After hook clears the location properties.
 */
package sea.sailfish.activity.customer;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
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
import sea.sailfish.app.App;
import sea.sailfish.dbo.house.LeaseSupply;
import sea.sailfish.fragment.HomeSupplyFragment;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.NetUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sea.sailfish.Backend.row;
import static sea.sailfish.Backend.store;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class LeaseSupplyFormActivityTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void unlocate() {
        locate();
    }

    /**
     * Opens the listings tab, switches its inner fragment to the rental tab and returns the rental
     * list. The main screen is settled after each click so the fragments exist before view looks
     * them up. A later call, as in the first test, enters the tab again so the list shows rows
     * saved since then.
     */
    static ListView rentals(Activity main) {
        main.findViewById(R.id.main_FY_aunt).performClick();
        view(Host.settle(main), HomeSupplyFragment.class).findViewById(R.id.title_you_aunt).performClick();
        Host.settle(main);
        return (ListView) view(main, sea.sailfish.fragment.LeaseSupplyFragment.class).findViewById(R.id.housing_zu_list);
    }

    @Test
    public void aRentalListingIsSavedWithItsTermsAndPhotoAndSyncedUp() throws Exception {
        Activity main = backend.start(Backend.BROKER_PHONE);
        rentals(main);
        view(main, HomeSupplyFragment.class).findViewById(R.id.title_add_aunt).performClick();
        Activity form = Host.settle(main);
        assertEquals(LeaseSupplyFormActivity.class, form.getClass());
        // 季付 is the payment term the new form starts with, before any pick.
        assertEquals("季付", text(form, R.id.paymentMent));
        type(form, R.id.name, "孙七");
        type(form, R.id.community, "庐阳新村");
        type(form, R.id.salesPrice, "2500");
        // pick checks only the named item in the single-choice dialog and presses its confirm
        // button.
        pick(form, R.id.paymentMent_anut, "年付");
        pick(form, R.id.decoration_anut, "精装");
        form.findViewById(R.id.jointRent).performClick();
        form.findViewById(R.id.oneAgentYse).performClick();
        // Writes a JPEG where the camera intent asked and hands back RESULT_OK.
        camera(form, R.id.roomPics_anut);
        form.findViewById(R.id.right_btn_area).performClick();
        // Asserted before settling: the local row and its photo file already exist right after the
        // save click.
        assertTrue(FileUtil.isPhotoExists(rows(LeaseSupply.class).get(0).getRoomPics()));
        Host.settle(form);
        assertTrue(form.isFinishing());

        Map<String, Object> supply = pulled("leasesupply").get(0);
        assertEquals("庐阳新村", supply.get("community"));
        assertEquals("年付", supply.get("payStyle"));
        assertEquals("合租", supply.get("leaseStyle"));
        assertEquals("精装", supply.get("decoration"));
        // The one-agent toggle reaches the backend as the boolean true.
        assertEquals(true, supply.get("oneAgent"));
        // The roomPics name the backend received must resolve through App.getImgPath to a path
        // that NetUtil.exists accepts.
        assertTrue(NetUtil.exists(App.getImgPath((String) supply.get("roomPics"))));
        assertEquals("孙七", pulled("customer").get(0).get("name"));
        assertEquals(supply.get("id"), rows(LeaseSupply.class).get(0).getId());
        // Entering the rental tab again must show the new listing in the first row.
        assertEquals("庐阳新村", Steps.text(rentals(main), 0, R.id.housing_name));
    }

    @Test
    public void aRentalListingIsEditedFromItsDetailScreenAndSyncedUp() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        long customer = store("customer", "createCustomers", row("id", 1, "name", "孙七", "updatedAt", System.currentTimeMillis()));
        store("leasesupply", "createSupplies", row("id", 2, "community", "庐阳新村", "salesPrice", 2500, "payStyle", "季付",
                "leaseStyle", "整租", "updatedAt", System.currentTimeMillis(), "customers", Collections.singletonList(customer)));
        Activity main = backend.start(Backend.BROKER_PHONE);
        shadowOf(rentals(main)).performItemClick(0);
        Activity detail = Host.settle(main);
        // The stored rent 2500 is shown with two decimals and 元/月.
        assertEquals("2500.00元/月", text(detail, R.id.TotalPrice));
        detail.findViewById(R.id.right_btn_area).performClick();
        Activity form = Host.settle(detail);
        assertEquals("季付", text(form, R.id.paymentMent));
        type(form, R.id.salesPrice, "2300");
        form.findViewById(R.id.jointRent).performClick();
        form.findViewById(R.id.right_btn_area).performClick();
        Host.settle(form);

        assertEquals("2300.00元/月", text(detail, R.id.TotalPrice));
        Map<String, Object> supply = pulled("leasesupply").get(0);
        assertEquals(2300, supply.get("salesPrice"));
        assertEquals("合租", supply.get("leaseStyle"));
        assertEquals(0, rows(LeaseSupply.class).get(0).getSyncState());
    }

    @Test
    public void anEditKeepsAFloorWithoutTotalAndDeletesThePhotoThatTheTappedItemShows() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        long customer = store("customer", "createCustomers", row("id", 1, "name", "孙七", "updatedAt", System.currentTimeMillis()));
        // Eight ';'-separated names where the last two repeat the first two, so positions 0 and 6
        // show room1.png and positions 1 and 7 show project1.png.
        String photos = "room1.png;project1.png;project2.png;idfront1.png;idreverse1.png;idwork1.png;room1.png;project1.png";
        // 5/ is a floor value with nothing after the slash.
        store("leasesupply", "createSupplies", row("id", 2, "community", "庐阳新村", "bldFloors", "5/", "roomPics", photos,
                "updatedAt", System.currentTimeMillis(), "customers", Collections.singletonList(customer)));
        Activity main = backend.start(Backend.BROKER_PHONE);
        shadowOf(rentals(main)).performItemClick(0);
        Activity detail = Host.settle(main);
        detail.findViewById(R.id.right_btn_area).performClick();
        Activity form = Host.settle(detail);
        // The form shows only the part before the slash.
        assertEquals("5", text(form, R.id.bldFloors));
        // The strip shows four photos; the item that showed the first shows the last once scrolled.
        RecyclerView strip = (RecyclerView) form.findViewById(R.id.roomPics);
        // The same View object is kept across the scroll, so the cancel tap below acts on whatever
        // position it is bound to after recycling.
        View item = strip.getChildAt(0);
        item.performClick();
        // 10000 pixels is far past the strip's width, so the strip ends at its last item.
        strip.scrollBy(10000, 0);
        Host.settle(form);
        item.findViewById(R.id.cancel_photo).performClick();
        form.findViewById(R.id.right_btn_area).performClick();
        Host.settle(form);

        Map<String, Object> supply = pulled("leasesupply").get(0);
        // The trailing slash survives the edit, though the form showed only 5.
        assertEquals("5/", supply.get("bldFloors"));
        // Only the entry at position 7 is dropped, leaving the first seven names from room1.png to
        // room1.png. Since project1.png also sits at position 1, this shows that removal went by
        // position and not by name.
        assertEquals(photos.substring(0, photos.lastIndexOf(';')), supply.get("roomPics"));
    }

    @Test
    public void theDistrictPickerSaysSoWhenTheCityHasNoDistrictList() throws Exception {
        locate("芜湖市", "镜湖区");
        Activity main = backend.start(Backend.BROKER_PHONE);
        rentals(main);
        view(main, HomeSupplyFragment.class).findViewById(R.id.title_add_aunt).performClick();
        Activity form = Host.settle(main);
        assertEquals("镜湖区", text(form, R.id.district));
        form.findViewById(R.id.district_anut).performClick();
        assertEquals("未读取到参数", ShadowToast.getTextOfLatestToast());
    }
}
