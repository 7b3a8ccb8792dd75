/*
 * The seed helpers store rows through Backend.store before the app starts, and pulled and rows
 * read results back from the backend's full pull and from the local YSQLiteDatabase. Screens are
 * driven with Robolectric shadows, and Host.settle is called after each click that opens or
 * finishes a screen. lifecycle and leaveBeforeRows read fields by reflection (the shadow's
 * controller, a fragment's handler and message code), so they depend on those field names.
 * Location goes through two system properties that locate sets and clears; a test that sets them
 * must call locate() again afterwards.
 */
package sea.sailfish.activity.customer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.activity.BrokerMainActivity;
import sea.sailfish.amaplocation.GDLocationUtil;
import sea.sailfish.fragment.HomeSupplyFragment;
import sea.sailfish.fragment.HouseDemandFragment;
import sea.sailfish.utils.FileUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;
import static sea.sailfish.Backend.row;
import static sea.sailfish.Backend.store;

/**
 * What a user does and sees on the screens of listings and demands: tabs, list rows, typing,
 * picking in the option dialog, and taking photos with the camera or from the gallery.
 */
public final class Steps {
    private Steps() {
    }

    /**
     * Another device of the logged-in broker stored a sale listing of 李四 (13900000001) with two
     * photos, a buyer demand of 王五 (13900000005) and a visit of 王五 there; returns the ids of the
     * listing and the demand.
     */
    public static long[] storeVisit() {
        // One timestamp serves every row, so each updatedAt and the visit's at agree.
        long now = System.currentTimeMillis();
        long owner = store("customer", "createCustomers", row("id", 1, "name", "李四", "phoneA", "13900000001", "updatedAt", now));
        long buyer = store("customer", "createCustomers", row("id", 2, "name", "王五", "phoneA", "13900000005",
                "level", "A", "updatedAt", now));
        // Each store returns the row's id, which links the rows: owner goes into the listing's
        // customers, and house and demand go into the visit's houseId and bizId.
        long house = store("transsupply", "createSupplies", row("id", 3, "community", "滨湖", "roomNo", "1-101",
                "bidType", "住宅", "roomType", "三室两厅", "salesPrice", 150, "area", 98, "bldFloors", "5/18", "hasKey", true,
                "oneAgent", true, "roomPics", "room1.png;project1.png", "updatedAt", now, "customers", Collections.singletonList(owner)));
        long demand = store("transdemand", "createDemands", row("id", 4, "bidType", "住宅", "roomType", "两室一厅",
                "areaMin", 80, "areaMax", 120, "totalPriceMax", 150, "updatedAt", now, "customers", Collections.singletonList(buyer)));
        // The VISIT record ties the demand (bizId) to the listing (houseId); both the house and
        // the listing detail timelines show it.
        store("transrecord", "createRecords", row("id", 5, "bizId", demand, "houseId", house, "type", "VISIT",
                "content", "带看了", "at", now, "updatedAt", now));
        return new long[]{house, demand};
    }

    /**
     * Another device stored a sale and a rental listing and a buyer and a renter demand, all of a
     * customer (id 9) that never reached this device, and a visit of each demand at the listing of
     * its kind.
     */
    public static void storeStrangers() {
        long now = System.currentTimeMillis();
        // Runs once for the trans tables and once for the lease tables, so each kind gets listing
        // id 1, demand id 2 and record id 3.
        for (String kind : new String[]{"trans", "lease"}) {
            // Customer 9 is referenced but never stored, so looking up the owner on the device
            // finds nothing.
            long house = store(kind + "supply", "createSupplies", row("id", 1, "community", "滨湖", "updatedAt", now,
                    "customers", Collections.singletonList(9)));
            long demand = store(kind + "demand", "createDemands", row("id", 2, "updatedAt", now,
                    "customers", Collections.singletonList(9)));
            store(kind + "record", "createRecords", row("id", 3, "bizId", demand, "houseId", house, "type", "VISIT",
                    "content", "带看了", "at", now, "updatedAt", now));
        }
    }

    /**
     * The rows of the table that the stand-in gives the app in a pull from the start.
     */
    public static List<Map<String, Object>> pulled(String table) {
        // Posting ts 0 asks for rows from the start. Customers come back under 'customers' and
        // every other table under 'models'; the cast is unchecked.
        return (List<Map<String, Object>>) Backend.post("/api/" + table, row("ts", 0))
                .get("customer".equals(table) ? "customers" : "models");
    }

    public static <T> List<T> rows(Class<T> type) {
        // Each call opens its own connection and closes it before returning, after the rows have
        // already been turned into objects.
        YSQLiteDatabase db = new YSQLiteDatabase(RuntimeEnvironment.getApplication(), false);
        List<T> rows = db.query(type).toObjectList();
        db.close();
        return rows;
    }

    /**
     * Opens the first sale listing of the listings tab.
     */
    public static Activity openListing(Activity main) {
        main.findViewById(R.id.main_FY_aunt).performClick();
        // Settling first lets the tab switch create HomeSupplyFragment before view searches for
        // it.
        shadowOf((ListView) view(Host.settle(main), HomeSupplyFragment.class).findViewById(R.id.housing_shou_list)).performItemClick(0);
        return Host.settle(main);
    }

    /**
     * Opens the first buyer demand of the customers tab.
     */
    public static Activity openDemand(Activity main) {
        // Expects the customers tab, with its buyer list, to be showing on the main screen
        // already.
        shadowOf((ListView) view(main, HouseDemandFragment.class).findViewById(R.id.client_qiugou_list)).performItemClick(0);
        return Host.settle(main);
    }

    /**
     * A list that the screen fills from its worker thread, once it shows that many rows.
     */
    public static ListView loaded(View screen, int listId, int rows) {
        ListView list = (ListView) screen.findViewById(listId);
        // All three must hold at once: visible, adapter set and exactly that count. A list still
        // showing another count keeps Host.await waiting.
        Host.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * The screen that the call or SMS button starts, once the permission it asks for is granted.
     */
    public static Intent dial(Activity detail, int buttonId, String permission) {
        Application app = RuntimeEnvironment.getApplication();
        // Denied first, so the click has to ask; the assertion checks it asked for exactly this
        // one permission.
        shadowOf(app).denyPermissions(permission);
        detail.findViewById(buttonId).performClick();
        assertArrayEquals(new String[]{permission}, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
        // Once granted, the second click goes through, and the screen it starts is the next
        // started activity.
        shadowOf(app).grantPermissions(permission);
        detail.findViewById(buttonId).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The name of the photo that the viewer opens on when the detail's first room photo is tapped.
     */
    public static String tapFirstPhoto(Activity detail) {
        ((RecyclerView) detail.findViewById(R.id.roomPics_recyc)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // A missing currentPosition extra yields -1, and indexing the name array with it throws,
        // so the test fails there.
        Intent viewer = Host.settle(detail).getIntent();
        return viewer.getStringArrayExtra("photofile")[viewer.getIntExtra("currentPosition", -1)];
    }

    /**
     * What runs the screen's lifecycle, to pause, recreate or destroy it as Android does.
     */
    public static ActivityController<Activity> lifecycle(Activity screen) {
        // Robolectric's activity shadow keeps the controller that built the screen in a field
        // named controller. Reading it lets tests pause, recreate or destroy that same activity.
        return ReflectionHelpers.getField(shadowOf(screen), "controller");
    }

    /**
     * Opens the detail's second tab, then the user leaves the screen, which is destroyed, before the
     * tab's worker has handed its rows over; then they arrive.
     */
    public static void leaveWhileLoading(Activity detail) throws InterruptedException {
        // The second tab's button; its fragment is added into R.id.fragment.
        detail.findViewById(R.id.houuse_aunt).performClick();
        FragmentManager manager = ((FragmentActivity) detail).getSupportFragmentManager();
        // Runs the pending transaction now so findFragmentById finds the new tab.
        manager.executePendingTransactions();
        leaveBeforeRows(detail, manager.findFragmentById(R.id.fragment), "myHandler", "HANDLECORD");
    }

    /**
     * The user leaves the detail, which is destroyed, once the tab's worker has handed its rows to
     * the handler in the named field under the named message code; then they arrive.
     */
    public static void leaveBeforeRows(Activity detail, Fragment tab, String handler, String code) throws InterruptedException {
        Handler rows = ReflectionHelpers.getField(tab, handler);
        // Waits, 10 ms at a time, until the worker has queued a message under the code read from
        // the tab. There is no timeout, so the loop runs until that happens.
        while (!rows.hasMessages(ReflectionHelpers.<Integer>getField(tab, code))) {
            Thread.sleep(10);
        }
        // The screen is destroyed while the rows message is still queued.
        lifecycle(detail).pause().stop().destroy();
        // Idling the main looper only now delivers the rows to the destroyed screen; callers pass
        // if nothing throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragments in the detail's tab container in the order they were added, hidden ones in
     * brackets.
     */
    public static List<String> tabs(Activity detail) {
        List<String> tabs = new ArrayList<>();
        for (Fragment fragment : ((FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            // Keeps only fragments in the tab container and skips any others the manager holds.
            if (fragment.getId() == R.id.fragment) {
                String name = fragment.getClass().getSimpleName();
                // Hidden tabs get brackets, giving for example [(TimelineFragment),
                // CustomerFragment] after switching to the second tab and recreating.
                tabs.add(fragment.isHidden() ? "(" + name + ")" : name);
            }
        }
        return tabs;
    }

    /**
     * The view of the main screen's fragment of that type, or of such a tab inside one of them.
     */
    public static View view(Activity main, Class<? extends Fragment> type) {
        // Searches one level deep, checking each top fragment and then its child fragments, and
        // returns the first instance found. If none matches, it throws an AssertionError naming
        // the type.
        for (Fragment fragment : ((BrokerMainActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
            for (Fragment tab : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(tab)) {
                    return tab.getView();
                }
            }
        }
        throw new AssertionError(type);
    }

    public static String text(ListView list, int position, int viewId) {
        // The row is built fresh from the adapter with no view to reuse, so this works even for
        // rows the ListView has not laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    public static void type(Activity screen, int viewId, String text) {
        ((EditText) screen.findViewById(viewId)).setText(text);
    }

    public static String text(Activity screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    /**
     * Opens the option picker with the view and confirms the item.
     */
    public static void pick(Activity screen, int viewId, String item) {
        screen.findViewById(viewId).performClick();
        // Walks the dialog by child index: child 0 of the content root is the picker, the picker's
        // child 2 is the list, and its child 0 is the button bar whose child 1 confirms. A layout
        // change breaks these indexes.
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup picker = (ViewGroup) root.getChildAt(0);
        ListView list = (ListView) picker.getChildAt(2);
        for (int i = 0; i < list.getCount(); i++) {
            // Every position is set, with only the matching item checked, so a preselected choice
            // does not stay checked.
            list.setItemChecked(i, item.equals(list.getItemAtPosition(i)));
        }
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        // Runs the main looper so work posted by the confirm reaches the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the multi-choice screen with the view, taps the options and confirms.
     */
    public static void tap(Activity form, int viewId, String... options) {
        form.findViewById(viewId).performClick();
        Activity picker = Host.settle(form);
        ListView list = (ListView) picker.findViewById(R.id.multi_listview);
        for (String option : options) {
            for (int i = 0; i < list.getCount(); i++) {
                // Matches rows by their valueView text, so every row with that text is clicked.
                if (option.equals(text(list, i, R.id.valueView))) {
                    shadowOf(list).performItemClick(i);
                }
            }
        }
        picker.findViewById(R.id.right_btn_area).performClick();
        // Host.deliverResult carries the picker's result back to the form.
        Host.deliverResult(form, picker);
    }

    /**
     * Takes a photo with the camera that the app starts from the photo dialog.
     */
    public static void camera(Activity screen, int viewId) throws IOException {
        // The result carries no data Intent, so the app has to read the photo from the file it
        // named as EXTRA_OUTPUT, which shoot has written.
        shadowOf(screen).receiveResult(shoot(screen, viewId).intent, Activity.RESULT_OK, null);
    }

    /**
     * Lets the camera that the app starts from the photo dialog take a photo; returns the request,
     * whose result the app has yet to get.
     */
    public static ShadowActivity.IntentForResult shoot(Activity screen, int viewId) throws IOException {
        // Grants the camera permission and mounts external storage so the camera item can start
        // the capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Item 0 of the photo dialog starts the camera, and gallery uses item 1.
        ShadowActivity.IntentForResult capture = source(screen, viewId, 0);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the JPEG into the photo directory under the last segment of the output Uri.
        jpeg(new File(FileUtil.getPhotoDir(), output.getLastPathSegment()));
        return capture;
    }

    /**
     * Picks a photo in the gallery that the app starts from the photo dialog.
     */
    public static void gallery(Activity screen, int viewId) throws IOException {
        Intent pick = source(screen, viewId, 1).intent;
        // A temp file outside the photo directory, returned to the app as a file Uri in the result
        // data.
        File picked = jpeg(File.createTempFile("gallery", ".jpg"));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    private static ShadowActivity.IntentForResult source(Activity screen, int viewId, int source) {
        screen.findViewById(viewId).performClick();
        ListView sources = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_list);
        shadowOf(sources).performItemClick(source);
        // Returns the request the item started for a result, still unanswered.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /**
     * The location device answers the app's next fix with the city and district given, or with
     * neither when none are.
     */
    public static void locate(String... cityAndDistrict) {
        // Resets GDLocationUtil.sLocation so an earlier fix does not carry over.
        GDLocationUtil.sLocation = null;
        String[] keys = {"location.city", "location.district"};
        // Index 0 sets the city and index 1 the district; any key without an argument is cleared,
        // so locate() with no arguments clears both.
        for (int i = 0; i < keys.length; i++) {
            if (i < cityAndDistrict.length) {
                System.setProperty(keys[i], cityAndDistrict[i]);
            } else {
                System.clearProperty(keys[i]);
            }
        }
    }

    private static File jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40x30 ARGB bitmap compressed as JPEG at quality 90 gives a small but decodable
            // file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
