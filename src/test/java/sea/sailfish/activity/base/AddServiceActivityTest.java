/*
 * Exercises the follow-up screen, AddServiceActivity, which is opened from a demand, a rental
 * listing or a renter. The tests cover visits with a date, remark, photos, a voice clip and a
 * picked house; new customers, demands and listings created from typed fields; voice-press timing
 * and playback; deleting from a full photo grid; and keeping input across recreation. Each test
 * clicks through the UI and calls Host.settle, whose return value the tests use as the screen that
 * was started. It then checks what the backend pulled (pulled) against the local rows (rows),
 * whose ids must be the server ids.
 */
package sea.sailfish.activity.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.activity.customer.DemandDetailActivityTest;
import sea.sailfish.app.App;
import sea.sailfish.dbo.house.LeaseDemand;
import sea.sailfish.dbo.house.LeaseRecord;
import sea.sailfish.dbo.house.TransRecord;
import sea.sailfish.fragment.HomeSupplyFragment;
import sea.sailfish.fragment.LeaseSupplyFragment;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.NetUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sea.sailfish.Backend.row;
import static sea.sailfish.Backend.store;
import static sea.sailfish.activity.customer.Steps.*;

@RunWith(RobolectricTestRunner.class)
public class AddServiceActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Holds the voice button still for a little more than a second while the recorder writes its
     * file.
     */
    private static void record(View button) throws Exception {
        // temp.amr is written with the AMR header line before the press, so a file of that name is
        // already in the audio directory when recording starts.
        try (FileOutputStream out = new FileOutputStream(new File(FileUtil.getAudioDir(), "temp.amr"))) {
            out.write("#!AMR\n".getBytes("UTF-8"));
        }
        // Both events carry the same down time, and the 1100 ms sleep makes the press longer than
        // one second; the test at 298 shows that a press without the wait is refused as too short.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1100);
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Opens the follow-up screen of the buyer demand of storeVisit.
     */
    private Activity openFollowUp() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        storeVisit();
        Activity demand = openDemand(backend.start(Backend.BROKER_PHONE));
        demand.findViewById(R.id.addTask).performClick();
        return Host.settle(demand);
    }

    @Test
    public void aVisitWithAPhotoAndAVoiceClipIsAddedToADemandForAPickedHouseAndSyncedUp() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        // ids[0] is the stored visit's house id and ids[1] its demand id, as the checks at 224 and
        // 225 show.
        long[] ids = storeVisit();
        Activity demand = openDemand(backend.start(Backend.BROKER_PHONE));
        demand.findViewById(R.id.addTask).performClick();
        Activity follow = Host.settle(demand);
        follow.findViewById(R.id.visit_button).performClick();
        // 86400000 ms is one day, so this is yesterday in the picker's "MM月dd日" form; the timeline
        // shows the same day with the month marker turned into "/" and the day marker dropped.
        String yesterday = new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() - 86400000L));
        pick(follow, R.id.select_Date, yesterday);
        type(follow, R.id.remark, "带客户复看");
        gallery(follow, R.id.follow_photo);
        // The counter shows one photo out of a limit of 20.
        assertEquals("图片数：1/20", text(follow, R.id.follow_imagrcont));
        record(follow.findViewById(R.id.follow_yuyin));
        assertEquals(View.VISIBLE, follow.findViewById(R.id.audioPaly).getVisibility());
        follow.findViewById(R.id.add_community).performClick();
        Activity select = Host.settle(follow);
        // Picking the first row and handing the picker's result back to the follow-up sets the
        // house, shown as room "1-101".
        shadowOf((ListView) select.findViewById(R.id.select_list)).performItemClick(0);
        Host.deliverResult(follow, select);
        assertEquals("1-101", text(follow, R.id.room_no));
        follow.findViewById(R.id.right_btn_area).performClick();
        // The photo is already stored locally when the save is tapped, before settling lets the
        // upload run.
        assertTrue(FileUtil.isPhotoExists(rows(TransRecord.class).get(1).getPhotoPath()));
        Host.settle(follow);

        // The timeline must reach two rows, the stored visit and this one; index 1 is the new
        // entry.
        ListView timeline = loaded(demand.getWindow().getDecorView(), R.id.taskListView, 2);
        assertEquals(2, timeline.getAdapter().getCount());
        assertEquals("带客户复看", text(timeline, 1, R.id.task_cont));
        assertEquals(yesterday.replace("月", "/").replace("日", ""), text(timeline, 1, R.id.sole_title_task_timer));
        // Index 1 is the newly synced record, and it must point at the stored house and demand.
        Map<String, Object> record = pulled("transrecord").get(1);
        assertEquals("VISIT", record.get("type"));
        assertEquals(ids[0], ((Number) record.get("houseId")).longValue());
        assertEquals(ids[1], ((Number) record.get("bizId")).longValue());
        // Both the audio name and the photo name must exist on the server under App.getImgPath.
        for (String name : new String[]{(String) record.get("audioPath"), (String) record.get("photoPath")}) {
            assertTrue(NetUtil.exists(App.getImgPath(name)));
        }
        TransRecord saved = rows(TransRecord.class).get(1);
        // The local row must carry the id the server gave the record.
        assertEquals(record.get("id"), saved.getId());
        assertTrue(FileUtil.isAudioExists(saved.getAudioPath()) && FileUtil.isPhotoExists(saved.getPhotoPath()));
    }

    @Test
    public void aFollowUpOfARentalWithANewCustomerCreatesTheRenterDemandAndSyncsUnderTheServerIds() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        // store returns the id the row is stored under; the owner is linked to the rental so the
        // listing has a customer.
        long owner = store("customer", "createCustomers", row("id", 1, "name", "孙七", "updatedAt", System.currentTimeMillis()));
        long house = store("leasesupply", "createSupplies", row("id", 2, "community", "庐阳新村",
                "updatedAt", System.currentTimeMillis(), "customers", Collections.singletonList(owner)));
        Activity main = backend.start(Backend.BROKER_PHONE);
        // The route goes from the houses tab, to the rental list, to the first rental's listing,
        // and then to its follow-up button.
        main.findViewById(R.id.main_FY_aunt).performClick();
        view(Host.settle(main), HomeSupplyFragment.class).findViewById(R.id.title_you_aunt).performClick();
        ListView rentals = (ListView) view(Host.settle(main), LeaseSupplyFragment.class).findViewById(R.id.housing_zu_list);
        shadowOf(rentals).performItemClick(0);
        Activity listing = Host.settle(main);
        listing.findViewById(R.id.addTask).performClick();
        Activity follow = Host.settle(listing);
        // A typed name and phone make the save create a new customer and a renter demand for this
        // rental.
        type(follow, R.id.customer_name, "郑十");
        type(follow, R.id.customer_phone, "13900000011");
        type(follow, R.id.remark, "想租两年");
        follow.findViewById(R.id.right_btn_area).performClick();
        Host.settle(follow);

        // The stored owner comes first in the pulled customers, so index 1 is the typed one.
        Map<String, Object> customer = pulled("customer").get(1);
        assertEquals("郑十", customer.get("name"));
        Map<String, Object> demand = pulled("leasedemand").get(0);
        // The demand refers to its customer as a one-element list of id rows.
        assertEquals(Collections.singletonList(row("id", customer.get("id"))), demand.get("customers"));
        Map<String, Object> record = pulled("leaserecord").get(0);
        assertEquals(demand.get("id"), record.get("bizId"));
        assertEquals(house, ((Number) record.get("houseId")).longValue());
        // The local demand and record must use the server ids, so later syncs update these rows
        // instead of duplicating them.
        assertEquals(demand.get("id"), rows(LeaseDemand.class).get(0).getId());
        assertEquals(customer.get("id"), rows(LeaseDemand.class).get(0).getCustomerId());
        assertEquals(record.get("bizId"), rows(LeaseRecord.class).get(0).getBizId());
        // The rental's list row now shows the typed remark.
        assertEquals("想租两年", text(rentals, 0, R.id.housing_yaoqiu));
        // The new renter must appear in the listing's customers tab, and a follow-up opened from
        // the renter must come back pre-filled with the typed name and phone.
        listing.findViewById(R.id.houuse_aunt).performClick();
        Host.settle(listing);
        ListView renters = loaded(listing.getWindow().getDecorView(), R.id.customListView, 1);
        assertEquals("郑十", text(renters, 0, R.id.client_name));
        shadowOf(renters).performItemClick(0);
        Activity renter = Host.settle(listing);
        renter.findViewById(R.id.addTask).performClick();
        Activity next = Host.settle(renter);
        assertEquals("郑十", text(next, R.id.customer_name));
        assertEquals("13900000011", text(next, R.id.customer_phone));
    }

    @Test
    public void aFollowUpOfADemandAtATypedHouseCreatesTheListingAndSyncsUnderItsServerId() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        long buyer = store("customer", "createCustomers", row("id", 1, "name", "王五", "updatedAt", System.currentTimeMillis()));
        long demand = store("transdemand", "createDemands", row("id", 2, "updatedAt", System.currentTimeMillis(),
                "customers", Collections.singletonList(buyer)));
        Activity detail = openDemand(backend.start(Backend.BROKER_PHONE));
        // Types community "新城小区" and room "8-808", neither stored before, so the save has to
        // create the listing.
        DemandDetailActivityTest.followUpAtATypedHouse(detail);

        Map<String, Object> house = pulled("transsupply").get(0);
        assertEquals("8-808", house.get("roomNo"));
        // The new listing is linked to the second pulled customer, by id only.
        assertEquals(Collections.singletonList(row("id", pulled("customer").get(1).get("id"))), house.get("customers"));
        Map<String, Object> record = pulled("transrecord").get(0);
        assertEquals(house.get("id"), record.get("houseId"));
        assertEquals(demand, ((Number) record.get("bizId")).longValue());
        // The local record and listing both take the listing's server id.
        assertEquals(house.get("id"), rows(TransRecord.class).get(0).getHouseId());
        assertEquals(house.get("id"), rows(sea.sailfish.dbo.house.TransSupply.class).get(0).getId());
    }

    @Test
    public void aKeptVoiceClipStaysAfterATooShortPressPlaysWithFocusGivenBackAndIsSent() throws Exception {
        Activity follow = openFollowUp();
        View voice = follow.findViewById(R.id.follow_yuyin);
        record(voice);
        // This press has no wait between down and up, so it is rejected as too short; the play
        // button staying visible shows the earlier clip was kept.
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("录音时间过短无效", ShadowToast.getTextOfLatestToast());
        View play = follow.findViewById(R.id.audioPaly);
        assertEquals(View.VISIBLE, play.getVisibility());
        // The stand-in player decodes no file until it is told the clip's length.
        play.performClick();
        // The clip is registered at this path with MediaInfo(500, 0): a duration of 500 ms and no
        // preparation delay. The second click can then play it.
        Uri clip = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/AppName/Audio/prepared.amr"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(follow, clip), new ShadowMediaPlayer.MediaInfo(500, 0));
        play.performClick();
        // The voice animation runs while the clip plays, and settling lets playback finish and
        // stop it.
        AnimationDrawable playing = (AnimationDrawable) ((ImageView) follow.findViewById(R.id.voice_image)).getDrawable();
        assertTrue(playing.isRunning());
        Host.settle(follow);
        assertFalse(playing.isRunning());
        ShadowAudioManager focus = shadowOf((AudioManager) follow.getSystemService(Context.AUDIO_SERVICE));
        // The focus listener abandoned at the end must be the same one used in the focus request.
        assertSame(focus.getLastAudioFocusRequest().listener, focus.getLastAbandonedAudioFocusListener());
        follow.findViewById(R.id.right_btn_area).performClick();
        Host.settle(follow);
        // The kept clip, not a rejected one, is what gets uploaded with the record.
        assertTrue(NetUtil.exists(App.getImgPath((String) pulled("transrecord").get(1).get("audioPath"))));
    }

    @Test
    public void aFullGridShowsItsTwentyPhotosAndDeletesTheOneTapped() throws Exception {
        Activity follow = openFollowUp();
        // Twenty gallery picks fill the grid up to its limit.
        for (int i = 0; i < 20; i++) {
            gallery(follow, R.id.follow_photo);
        }
        Host.settle(follow);
        GridView grid = (GridView) follow.findViewById(R.id.photoGrid);
        ListAdapter cells = grid.getAdapter();
        assertEquals(20, cells.getCount());
        // getItem gives the list entry at the index, the camera slot at 0 counted: the full grid
        // shows entry 2 in its cell 1.
        Object first = cells.getItem(1), third = cells.getItem(3);
        // Cell 1 shows entry 2. Before deletion getItem(1), (2) and (3) are first, the tapped
        // photo and third; afterwards (1) is still first and (2) is third, so only the tapped
        // photo left and later entries moved up by one.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.getChildAt(1).findViewById(R.id.cancel_photo).performClick();
        assertSame(first, cells.getItem(1));
        assertSame(third, cells.getItem(2));
    }

    @Test
    public void aFollowUpKeepsItsTypeDateHousePhotosAndClipWhenItsScreenIsRecreated() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        long[] ids = storeVisit();
        openDemand(backend.start(Backend.BROKER_PHONE)).findViewById(R.id.addTask).performClick();
        // The follow-up is built from the intent the demand screen started, through a controller,
        // so the test can recreate it.
        ActivityController<AddServiceActivity> follow = Robolectric.buildActivity(AddServiceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        follow.get().findViewById(R.id.visit_button).performClick();
        String yesterday = new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() - 86400000L));
        pick(follow.get(), R.id.select_Date, yesterday);
        gallery(follow.get(), R.id.follow_photo);
        record(follow.get().findViewById(R.id.follow_yuyin));
        follow.get().findViewById(R.id.add_community).performClick();
        Activity select = Host.settle(follow.get());
        shadowOf((ListView) select.findViewById(R.id.select_list)).performItemClick(0);
        Host.deliverResult(follow.get(), select);
        // The camera capture is started before recreation and answered after it, so the request
        // code must still be understood. The count then reads 2 of 20, one from the gallery and
        // one from the camera.
        ShadowActivity.IntentForResult capture = shoot(follow.get(), R.id.follow_photo);
        follow.recreate();
        shadowOf(follow.get()).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        assertEquals("图片数：2/20", text(follow.get(), R.id.follow_imagrcont));
        assertEquals(yesterday, text(follow.get(), R.id.make_date));
        follow.get().findViewById(R.id.right_btn_area).performClick();

        TransRecord saved = rows(TransRecord.class).get(1);
        assertEquals("VISIT", saved.getType());
        assertEquals(yesterday, new SimpleDateFormat("MM月dd日").format(saved.getAt()));
        assertEquals(ids[0], saved.getHouseId());
        // The saved photo paths are joined with ";", so two photos give two parts.
        assertEquals(2, saved.getPhotoPath().split(";").length);
        assertTrue(FileUtil.isAudioExists(saved.getAudioPath()));
    }
}
