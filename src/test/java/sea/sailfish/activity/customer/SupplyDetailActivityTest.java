/*
 * Tests the sale and rental listing detail screens: header fields, the photo strip and viewer, the
 * visit timeline, the customers tab, and calling and texting the owner. Further tests cover an
 * owner who is not on the device, the chosen tab across pause and recreation, and leaving while a
 * tab is still loading. Data comes from storeVisit or storeStrangers, stored after login and
 * before the main screen starts. The detail is opened by tapping the first row of the sale or
 * rental list.
 */
package sea.sailfish.activity.customer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.myview.ShowPhotoActivity;
import sea.sailfish.utils.FileUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class SupplyDetailActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void aListingShowsItsHeaderPhotosTimelineAndCustomersAndReachesItsCustomer() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        Activity detail = openListing(backend.start(Backend.BROKER_PHONE));

        assertEquals("住宅", text(detail, R.id.roomType));
        assertEquals("三室两厅", text(detail, R.id.houseType));
        assertEquals("150.00万", text(detail, R.id.TotalPrice));
        // The area 98 is shown with two decimals and ㎡.
        assertEquals("98.00㎡", text(detail, R.id.arrav_conten));
        assertEquals("5/18", text(detail, R.id.floor_conten));
        assertEquals("有", text(detail, R.id.keyRing_conten));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.source).getVisibility());
        assertEquals("李四", text(detail, R.id.customer_name));
        RecyclerView photos = (RecyclerView) detail.findViewById(R.id.roomPics_recyc);
        assertEquals(2, photos.getAdapter().getItemCount());
        // A positive height shows the image has been laid out, not just bound.
        assertTrue(photos.getChildAt(0).findViewById(R.id.roomPics_image).getHeight() > 0);
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity shown = Host.settle(detail);
        assertEquals(ShowPhotoActivity.class, shown.getClass());
        assertArrayEquals(new String[]{"room1.png", "project1.png"}, shown.getIntent().getStringArrayExtra("photofile"));
        // Tapping item 1 passes the full name list together with index 1.
        assertEquals(1, shown.getIntent().getIntExtra("currentPosition", -1));
        shown.finish();

        // The timeline fills from a worker, so it is awaited after the viewer closes.
        ListView timeline = loaded(detail.getWindow().getDecorView(), R.id.taskListView, 1);
        assertEquals(1, timeline.getAdapter().getCount());
        assertEquals("带看了", text(timeline, 0, R.id.task_cont));
        assertEquals("王五", text(timeline, 0, R.id.project_name));
        // The customers tab fills its own list from a worker, hence loaded below.
        detail.findViewById(R.id.houuse_aunt).performClick();
        Host.settle(detail);
        assertEquals("王五", text(loaded(detail.getWindow().getDecorView(), R.id.customListView, 1), 0, R.id.client_name));

        // The number comes from the seeded owner 李四, whose phoneA is 13900000001.
        assertEquals("tel:13900000001", dial(detail, R.id.call_phone, Manifest.permission.CALL_PHONE).getDataString());
        Intent sms = dial(detail, R.id.sendnote, Manifest.permission.SEND_SMS);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000001", sms.getDataString());
    }

    @Test
    public void aTappedPhotoOpensItselfWhenAnEarlierOneIsMissing() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        Activity main = backend.start(Backend.BROKER_PHONE);
        new File(FileUtil.getPhotoDir(), "room1.png").delete();
        assertEquals("project1.png", tapFirstPhoto(openListing(main)));
    }

    @Test
    public void aRentalWhoseOwnerIsNotOnTheDeviceShowsAsUnknown() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        // The listing's customer 9 was never stored, so name and phone fall back to fixed texts.
        storeStrangers();
        Activity main = backend.start(Backend.BROKER_PHONE);
        shadowOf(LeaseSupplyFormActivityTest.rentals(main)).performItemClick(0);
        Activity detail = Host.settle(main);
        assertEquals("(未知)", text(detail, R.id.customer_name));
        assertEquals("(暂无号码)", text(detail, R.id.customer_phont));
    }

    @Test
    public void theCustomersTabStaysWhenTheUserComesBackAndOnRotationWithoutASecondCopy() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        ActivityController<Activity> detail = lifecycle(openListing(backend.start(Backend.BROKER_PHONE)));
        // Recreating before any tab switch leaves one visible TimelineFragment.
        assertEquals(Collections.singletonList("TimelineFragment"), tabs(detail.recreate().get()));
        detail.get().findViewById(R.id.houuse_aunt).performClick();
        // Pausing and resuming must keep the customers tab showing.
        detail.pause().resume();
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.houuse_FG).getVisibility());
        // After recreation there is still exactly one of each: the timeline hidden and the
        // customers tab shown, with no second copy added.
        assertEquals(Arrays.asList("(TimelineFragment)", "CustomerFragment"), tabs(detail.recreate().get()));
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.houuse_FG).getVisibility());
    }

    @Test
    public void leavingWhileTheCustomersLoadIsSafe() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        Activity detail = openListing(backend.start(Backend.BROKER_PHONE));
        // Waits for the timeline first, so only the customers tab's worker is still pending when
        // the user leaves.
        loaded(detail.getWindow().getDecorView(), R.id.taskListView, 1);
        leaveWhileLoading(detail);
        // The detail ends destroyed, and reaching this line means the late rows did not throw.
        assertTrue(detail.isDestroyed());
    }
}
