/*
 * Drives the house detail screen reached from a buyer demand. The broker logs in, storeVisit seeds
 * a listing, a demand and a visit, and the main screen starts. The first row of the demand
 * detail's house list is then tapped, and the opened HouseDetailActivity is checked. The first
 * test also adds a follow-up through AddServiceActivity and checks that the timeline list it
 * already holds grows. The second deletes a stored photo before any screen loads and checks which
 * name the viewer opens on.
 */
package sea.sailfish.activity.customer;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.activity.base.AddServiceActivity;
import sea.sailfish.utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class HouseDetailActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void aMatchingHouseShowsItsHeaderPhotosAndTheVisitsOfTheDemandsCustomer() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        DemandDetailActivity demand = (DemandDetailActivity) openDemand(backend.start(Backend.BROKER_PHONE));
        // Position 0 is the listing that storeVisit seeded; DemandDetailActivityTest.houses
        // supplies the demand detail's house list.
        shadowOf(DemandDetailActivityTest.houses(demand)).performItemClick(0);
        Activity house = Host.settle(demand);
        assertEquals(HouseDetailActivity.class, house.getClass());
        assertEquals("滨湖1-101", text(house, R.id.nav_title));
        assertEquals("150.00万", text(house, R.id.TotalPrice));
        assertEquals("李四", text(house, R.id.customer_name));
        // Two items, because the seeded roomPics value holds two names separated by ';'.
        assertEquals(2, ((RecyclerView) house.findViewById(R.id.roomPics_recyc)).getAdapter().getItemCount());
        // Waits until the timeline, filled from a worker, shows the one seeded visit.
        ListView tasks = loaded(house.getWindow().getDecorView(), R.id.taskListView, 1);
        assertEquals("带看了", text(tasks, 0, R.id.task_cont));
        assertEquals("王五", text(tasks, 0, R.id.project_name));

        house.findViewById(R.id.addTask).performClick();
        Activity follow = Host.settle(house);
        assertEquals(AddServiceActivity.class, follow.getClass());
        assertEquals("滨湖", text(follow, R.id.community));
        // The community is carried over from the house and shown disabled, so the follow-up cannot
        // be moved to another community.
        assertFalse(follow.findViewById(R.id.community).isEnabled());
        type(follow, R.id.remark, "第二次带看");
        follow.findViewById(R.id.right_btn_area).performClick();
        Host.settle(follow);
        // The same ListView reference taken before the follow-up is read again, so this checks
        // that the house screen refreshed its own list on return; the new entry sits first, above
        // the seeded visit.
        assertEquals(2, tasks.getAdapter().getCount());
        assertEquals("第二次带看", text(tasks, 0, R.id.task_cont));
        assertEquals("王五", text(tasks, 0, R.id.project_name));
    }

    @Test
    public void aTappedPhotoOpensItselfWhenAnEarlierOneIsMissing() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        Activity main = backend.start(Backend.BROKER_PHONE);
        // Deleted after the main screen starts but before the detail loads its photos, so the
        // first shown item becomes project1.png and the viewer must open on that name.
        new File(FileUtil.getPhotoDir(), "room1.png").delete();
        DemandDetailActivity demand = (DemandDetailActivity) openDemand(main);
        shadowOf(DemandDetailActivityTest.houses(demand)).performItemClick(0);
        assertEquals("project1.png", tapFirstPhoto(Host.settle(demand)));
    }
}
