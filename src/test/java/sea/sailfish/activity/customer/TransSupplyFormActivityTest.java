/*
 * Follows the same pattern for sale listings. openForm switches to the main_FY_aunt tab and
 * presses HomeSupplyFragment's add button, while openListing reaches a stored listing's detail
 * screen, whose right title button opens the form for editing. Tests fill fields, attach photos
 * from the camera and gallery, and save. Checks made straight after pressing save, before
 * Host.settle, see the local save alone; the remaining checks compare the maps pulled for
 * transsupply and customer with the local TransSupply and Customer rows. @After resets any
 * location set by locate.
 */
package sea.sailfish.activity.customer;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.app.App;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.TransSupply;
import sea.sailfish.fragment.HomeSupplyFragment;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.NetUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sea.sailfish.Backend.row;
import static sea.sailfish.Backend.store;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class TransSupplyFormActivityTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void unlocate() {
        locate();
    }

    /**
     * Two settles are needed: the first lets the tab switch show HomeSupplyFragment, and the
     * second opens the form that the add button started.
     */
    private Activity openForm(Activity main) {
        main.findViewById(R.id.main_FY_aunt).performClick();
        view(Host.settle(main), HomeSupplyFragment.class).findViewById(R.id.title_add_aunt).performClick();
        return Host.settle(main);
    }

    @Test
    public void aSaleListingWithItsCustomerAndPhotosIsSavedAndSyncedUp() throws Exception {
        Activity form = openForm(backend.start(Backend.BROKER_PHONE));
        // With no locate call in this test, the form starts with 庐阳区 as its district.
        assertEquals("庐阳区", text(form, R.id.district));
        type(form, R.id.name, "张三");
        type(form, R.id.phoneA, "13900000009");
        // addPhone reveals phoneB, the second phone field.
        form.findViewById(R.id.addPhone).performClick();
        type(form, R.id.phoneB, "13900000010");
        pick(form, R.id.district_anut, "蜀山区");
        type(form, R.id.community, "滨湖小区");
        type(form, R.id.roome_no, "3-302");
        // Picking 商铺 as bidType changes roomType to 临街商铺, and the later pick replaces it with 底商.
        pick(form, R.id.bidType_anut, "商铺");
        assertEquals("临街商铺", text(form, R.id.roomType));
        pick(form, R.id.roomType_anut, "底商");
        type(form, R.id.salesPrice, "120.5");
        type(form, R.id.areay, "88");
        type(form, R.id.bldFloors, "5");
        type(form, R.id.bldFloors_sum, "18");
        // A single press of beHasKey sets the key flag, which is sent as true.
        form.findViewById(R.id.beHasKey).performClick();
        // One camera photo and two gallery photos give the three entries checked after saving.
        camera(form, R.id.roomPics_anut);
        gallery(form, R.id.roomPics_anut);
        gallery(form, R.id.roomPics_anut);
        Host.settle(form);
        // Once the form has settled, the first thumbnail in the strip has been laid out with a
        // nonzero width.
        assertTrue(((RecyclerView) form.findViewById(R.id.roomPics)).getChildAt(0).findViewById(R.id.fromrecy_item).getWidth() > 0);
        form.findViewById(R.id.right_btn_area).performClick();
        // Read before settling: the three photos already exist as non-empty files in the photo
        // directory, listed in roomPics joined by ';'.
        String[] picked = rows(TransSupply.class).get(0).getRoomPics().split(";");
        assertEquals(3, picked.length);
        for (String photo : picked) {
            assertTrue(new File(FileUtil.getPhotoDir(), photo).length() > 0);
        }
        Host.settle(form);
        assertTrue(form.isFinishing());

        Map<String, Object> supply = pulled("transsupply").get(0);
        assertEquals("蜀山区", supply.get("district"));
        assertEquals("滨湖小区", supply.get("community"));
        assertEquals("底商", supply.get("roomType"));
        assertEquals(120.5, supply.get("salesPrice"));
        // The floor and the total floor count are joined as 5/18.
        assertEquals("5/18", supply.get("bldFloors"));
        assertEquals(true, supply.get("hasKey"));
        String[] photos = ((String) supply.get("roomPics")).split(";");
        assertEquals(3, photos.length);
        for (String photo : photos) {
            // After settling, NetUtil.exists finds every photo at its App.getImgPath location, and
            // each photo also remains in the local photo directory.
            assertTrue(NetUtil.exists(App.getImgPath(photo)) && FileUtil.isPhotoExists(photo));
        }
        Map<String, Object> customer = pulled("customer").get(0);
        assertEquals("张三", customer.get("name"));
        assertEquals("13900000010", customer.get("phoneB"));
        // The second phone reaches the customer, and the listing links that customer as a
        // one-entry list of id rows.
        assertEquals(Collections.singletonList(row("id", customer.get("id"))), supply.get("customers"));
        TransSupply saved = rows(TransSupply.class).get(0);
        assertEquals(supply.get("id"), saved.getId());
        assertEquals(0, saved.getSyncState());
    }

    @Test
    public void aSaleListingIsEditedFromItsDetailScreenAndSyncedUp() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        long customer = store("customer", "createCustomers", row("id", 1, "name", "李四", "phoneA", "13900000001",
                "updatedAt", System.currentTimeMillis()));
        // The listing references the stored customer's id so that the detail screen can show this
        // customer; house keeps the id to compare with the upload.
        long house = store("transsupply", "createSupplies", row("id", 2, "community", "滨湖", "salesPrice", 150,
                "roomPics", "room1.png", "updatedAt", System.currentTimeMillis(), "customers", Collections.singletonList(customer)));
        Activity detail = openListing(backend.start(Backend.BROKER_PHONE));
        detail.findViewById(R.id.right_btn_area).performClick();
        Activity form = Host.settle(detail);
        // The whole-number price 150 is shown without decimals in the form.
        assertEquals("150", text(form, R.id.salesPrice));
        assertEquals("李四", text(form, R.id.name));
        type(form, R.id.salesPrice, "99");
        pick(form, R.id.status_anut, "已成交");
        type(form, R.id.phoneA, "13900000002");
        form.findViewById(R.id.right_btn_area).performClick();
        Host.settle(form);

        // The detail screen formats the edited price with two decimals and the 万 unit, so 99
        // becomes 99.00万.
        assertEquals("99.00万", text(detail, R.id.TotalPrice));
        assertEquals("已成交", text(detail, R.id.start_conten));
        assertEquals("13900000002", text(detail, R.id.customer_phont));
        Map<String, Object> supply = pulled("transsupply").get(0);
        // The id is compared as a long through Number because the map may hold it as either an
        // Integer or a Long.
        assertEquals(house, ((Number) supply.get("id")).longValue());
        // The whole-number price comes back as the Integer 99, not as a Double.
        assertEquals(99, supply.get("salesPrice"));
        assertEquals("已成交", supply.get("status"));
        // The photo list, which was not touched, goes back unchanged.
        assertEquals("room1.png", supply.get("roomPics"));
        // The new phoneA reaches the linked customer's record.
        assertEquals("13900000002", pulled("customer").get(0).get("phoneA"));
        assertEquals(0, rows(TransSupply.class).get(0).getSyncState());
    }

    @Test
    public void aFormRefusesAnInvalidPhoneAndClearsIt() throws Exception {
        Activity form = openForm(backend.start(Backend.BROKER_PHONE));
        // A five-digit number is refused with a toast, and the field is emptied.
        type(form, R.id.phoneA, "12345");
        form.findViewById(R.id.right_btn_area).performClick();
        assertEquals("请输入正确的号码", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.phoneA));

        type(form, R.id.phoneA, "13900000009");
        // Two presses reveal phoneB and then phoneC; after that the button is hidden, so a form
        // holds at most three phones.
        form.findViewById(R.id.addPhone).performClick();
        form.findViewById(R.id.addPhone).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.addPhone).getVisibility());
        // A ten-digit phoneC is refused and cleared, while the valid phoneA stays as typed.
        type(form, R.id.phoneC, "1390000000");
        form.findViewById(R.id.right_btn_area).performClick();
        assertEquals("", text(form, R.id.phoneC));
        assertEquals("13900000009", text(form, R.id.phoneA));
        Host.settle(form);
        // Because a phone was refused, the form stays open and neither a listing nor a customer is
        // saved.
        assertFalse(form.isFinishing());
        assertTrue(rows(TransSupply.class).isEmpty() && rows(Customer.class).isEmpty());
    }

    @Test
    public void anEditOfAListingWithAFloorOnlyAndItsCustomerGoneKeepsTheFloorLinksTheNewCustomerAndDeletesTheShownPhoto() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        // The list holds eight names with repeats: room1.png and project1.png each appear twice,
        // so removing by name and removing by position give different results.
        String photos = "room1.png;project1.png;project2.png;idfront1.png;idreverse1.png;idwork1.png;room1.png;project1.png";
        // customers references id 42, which no stored customer has.
        store("transsupply", "createSupplies", row("id", 2, "community", "滨湖", "bldFloors", "5/", "roomPics", photos,
                "updatedAt", System.currentTimeMillis(), "customers", Collections.singletonList(42)));
        Activity detail = openListing(backend.start(Backend.BROKER_PHONE));
        detail.findViewById(R.id.right_btn_area).performClick();
        Activity form = Host.settle(detail);
        // The stored floor 5/ has no total, so the form shows only 5.
        assertEquals("5", text(form, R.id.bldFloors));
        type(form, R.id.name, "李四");
        RecyclerView strip = (RecyclerView) form.findViewById(R.id.roomPics);
        View item = strip.getChildAt(0);
        // The first thumbnail is clicked, then the strip scrolls to its end and settles. The
        // RecyclerView can then reuse this held view for the last photo, so pressing cancel_photo
        // on it removes the photo now shown.
        item.performClick();
        strip.scrollBy(10000, 0);
        Host.settle(form);
        item.findViewById(R.id.cancel_photo).performClick();
        form.findViewById(R.id.right_btn_area).performClick();
        // Before settling, the listing already links the customer created from the typed name in
        // place of the missing 42.
        assertEquals(rows(Customer.class).get(0).getId(), rows(TransSupply.class).get(0).getCustomerId());
        Host.settle(form);

        Map<String, Object> supply = pulled("transsupply").get(0);
        // The untouched floor goes back as 5/, not as the 5 the form displayed.
        assertEquals("5/", supply.get("bldFloors"));
        // Only the eighth entry, the trailing project1.png, is gone and seven names remain. The
        // earlier project1.png is still there, which shows the removal went by position.
        assertEquals(photos.substring(0, photos.lastIndexOf(';')), supply.get("roomPics"));
    }

    @Test
    public void theDistrictPickerSaysSoWhenTheCityHasNoDistrictList() throws Exception {
        // The fix supplies 镜湖区, which the form shows, but pressing the district picker only shows
        // the toast 未读取到参数.
        locate("芜湖市", "镜湖区");
        Activity form = openForm(backend.start(Backend.BROKER_PHONE));
        assertEquals("镜湖区", text(form, R.id.district));
        form.findViewById(R.id.district_anut).performClick();
        assertEquals("未读取到参数", ShadowToast.getTextOfLatestToast());
    }
}
