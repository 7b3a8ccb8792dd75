/*
 * Exercises the follow-up form reached from a fresh report's timeline. The first test fills in
 * text, a date two days back, one camera photo and one gallery photo, and a voice clip. It saves
 * the form, then checks both the new timeline feed and the stored NhTaskFeed. The helpers play the
 * outside apps: they answer the form's camera or gallery request with a real picture file. They
 * also send raw touch events to the press-to-record voice button. The second test fills the photo
 * grid with twenty pictures and checks that cancelling one keeps the other photo objects in order.
 */
package sea.sailfish.activity.nh;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.adapterbean.TaskDetailVO;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.nh.NhTaskFeed;
import sea.sailfish.utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskFollowActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Copies the test picture room1.png from the backend resources over the target file.
     */
    private static void photo(File to) throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("files/room1.png")) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Adds a photo through the chooser's camera (0) or gallery (1), answering the app's request
     * with the picture, as the camera or the gallery would.
     */
    private static void addPhoto(Activity form, int source) throws Exception {
        form.findViewById(R.id.follow_take).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_list)).performItemClick(null, source, source);
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // Skips the permission requests the form starts, so only the camera or gallery intent is
        // answered.
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) { // the screen's own
            request = shadowOf(form).getNextStartedActivityForResult();
        }
        Intent answer = null;
        if (source == 0) {
            // For the camera the form has already made an empty file in its image folder; filling
            // the only zero-length file plays the camera, and the answer stays null.
            File[] shots = new File(TaskFollowActivity.SAVED_IMAGE_DIR_PATH).listFiles((dir, name) -> new File(dir, name).length() == 0);
            photo(shots[0]);
        } else {
            // For the gallery the picture is put in the cache folder and returned as the result's
            // data URI.
            File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
            photo(picked);
            answer = new Intent().setData(Uri.fromFile(picked));
        }
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    /**
     * Sends one touch at x = 10 and the given y to the view; a large negative y is off the button.
     */
    private static void touch(View view, int action, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    /**
     * Reports a customer and opens the follow-up form from its timeline; returns the form.
     */
    private Activity followUpForm() throws Exception {
        backend.loginFromStart(Backend.BROKER_PHONE);
        long group = Reports.report("张三", "13912345678");
        Activity timeline = Reports.timeline(group);
        timeline.findViewById(R.id.add_task).performClick();
        return Host.settle(timeline);
    }

    @Test
    public void aBrokerFollowsUpWithTextDatePhotosAndVoice() throws Exception {
        Activity form = followUpForm();
        // The form keeps the timeline's groupId in its intent; it is used to reopen the timeline
        // after saving.
        long group = form.getIntent().getLongExtra("groupId", -1);
        // Camera permission and mounted storage let the camera path run without being turned away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        ((EditText) form.findViewById(R.id.follow_content)).setText("客户看了样板间");
        form.findViewById(R.id.select_date).performClick();
        // Option 2 in the date picker; the check at the end expects a time two days before now.
        Reports.pick(2);
        addPhoto(form, 0);
        addPhoto(form, 1);
        View voice = form.findViewById(R.id.follow_yuyin);
        touch(voice, MotionEvent.ACTION_DOWN, 10);
        touch(voice, MotionEvent.ACTION_MOVE, 10);
        // Moving to y = -200 leaves the button, so the release must not keep a clip and audioPaly
        // stays hidden.
        touch(voice, MotionEvent.ACTION_MOVE, -200); // slid off: cancelled
        touch(voice, MotionEvent.ACTION_UP, -200);
        assertEquals(View.GONE, form.findViewById(R.id.audioPaly).getVisibility());
        touch(voice, MotionEvent.ACTION_DOWN, 10);
        // Writes temp.amr with an AMR header to the audio folder before the release, so there is a
        // clip file to keep.
        Files.write(new File(FileUtil.getAudioDir(), "temp.amr").toPath(), "#!AMR\n".getBytes("UTF-8"));
        // Holds the press longer than one second so this recording is kept and audioPaly becomes
        // visible.
        Thread.sleep(1100);
        touch(voice, MotionEvent.ACTION_UP, 10);
        assertEquals(View.VISIBLE, form.findViewById(R.id.audioPaly).getVisibility());
        touch(voice, MotionEvent.ACTION_DOWN, 10); // too short: the kept clip stays
        touch(voice, MotionEvent.ACTION_UP, 10);
        form.findViewById(R.id.right_btn_area).performClick();
        Host.settle(form);

        // The timeline lists newest first, so position 0 is the feed just saved.
        TaskDetailVO feed = (TaskDetailVO) ((ListView) Reports.timeline(group).findViewById(R.id.service_detaeils_list)).getAdapter().getItem(0);
        assertEquals("客户看了样板间", feed.getContent());
        assertEquals(2, feed.getImageCount());
        // The feed joins its photo names with ";"; each name must exist in the photo folder.
        for (String name : feed.getImagePath().split(";")) {
            assertTrue(FileUtil.isPhotoExists(name));
        }
        assertTrue(FileUtil.isAudioExists(feed.getAudioPath()));
        YSQLiteDatabase db = new YSQLiteDatabase(form, false);
        NhTaskFeed stored = db.query(NhTaskFeed.class).where("content = '客户看了样板间'").toObject();
        db.close();
        // 2 * 24 * 3600 * 1000L is two days in ms; the stored time must lie within 60 s of that.
        assertEquals(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L, stored.getAt().getTime(), 60000);
    }

    @Test
    public void theFullPhotoGridRemovesThePhotoOfTheCellWhoseCancelIsTapped() throws Exception {
        Activity form = followUpForm();
        // Twenty gallery photos fill the grid before it is read.
        for (int i = 0; i < 20; i++) {
            addPhoto(form, 1);
        }
        Host.settle(form);
        GridView grid = form.findViewById(R.id.photoGrid);
        List<Object> shown = new ArrayList<>();
        for (int i = 1; i <= 20; i++) {
            shown.add(grid.getAdapter().getItem(i)); // the full grid shows the 20 photos from its first cell
        }
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.getChildAt(1).findViewById(R.id.cancel_photo).performClick();
        // Drops the second recorded photo; the remaining 19 must be the very same objects, in the
        // same order, from adapter position 1.
        shown.remove(1);
        for (int i = 0; i < 19; i++) {
            assertSame(shown.get(i), grid.getAdapter().getItem(i + 1));
        }
    }
}
