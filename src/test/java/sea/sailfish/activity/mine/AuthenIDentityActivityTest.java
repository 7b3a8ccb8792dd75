/*
 * Walks a broker through identity verification: after login, the My tab leads to
 * AuthenIDentityActivity, which comes prefilled from the profile. Each photo slot opens a dialog
 * whose list chooses camera or gallery. The choose and answer helpers then return results to the
 * screen as those apps would, wait until the screen has started a service and settle. Submitting
 * sends the new name, company and photos, after which the test checks the profile, which local
 * photos were replaced or deleted, and what /api/acc reports.
 */
package sea.sailfish.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.app.App;
import sea.sailfish.dbo.base.AccountProfile;
import sea.sailfish.utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthenIDentityActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Writes a 40x30 PNG at quality 100 and closes the stream, so the file is complete before the
     * screen reads it.
     */
    private static void picture(OutputStream out) throws Exception {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Taps the slot, chooses camera (0) or gallery (1) in the dialog and returns the request the
     * screen started.
     */
    private static Intent choose(Activity screen, int slot, int source) {
        screen.findViewById(slot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.popup_list)).performItemClick(null, source, source);
        // getNextStartedActivityForResult takes the intent off the queue, so each call returns the
        // request just made by this tap.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /**
     * Answers the request as the camera or gallery would, then lets the screen compress the photo
     * and upload it.
     */
    private static void answer(Activity screen, Intent request, Intent data) {
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, data);
        // Settling only after a service has started keeps the following checks from running before
        // the screen has handled the photo.
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Host.settle(screen);
    }

    @Test
    public void aBrokerVerifiesWithNameCompanyAndPhotos() throws Exception {
        // The camera permission is granted up front, so choosing the camera leads directly to the
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity main = backend.loginFromStart(Backend.BROKER_PHONE);
        // The login brings the account's existing photos onto the device, so their replacement and
        // deletion can be checked later.
        assertTrue(FileUtil.isPhotoExists("idfront1.png") && FileUtil.isPhotoExists("idwork1.png"));
        main.findViewById(R.id.main_MY_aunt).performClick();
        Host.settle(main);
        main.findViewById(R.id.my_IDcerti).performClick();
        Activity screen = Host.settle(main);
        assertEquals(AuthenIDentityActivity.class, screen.getClass());
        assertEquals("王经纪", ((EditText) screen.findViewById(R.id.input_name)).getText().toString());
        assertEquals("安居经纪", ((EditText) screen.findViewById(R.id.input_firm_name)).getText().toString());

        Intent camera = choose(screen, R.id.take_front, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result carries no data, so the photo is written beforehand to the file named
        // by the last path segment of EXTRA_OUTPUT, inside the photo directory.
        picture(new FileOutputStream(new File(FileUtil.getPhotoDir(), output.getLastPathSegment())));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);

        // The reverse is picked while the front is still uploading.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        picture(new FileOutputStream(picked));
        Intent gallery = choose(screen, R.id.take_reverse, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Host.settle(screen);
        // Only the front photo, which has been handled, shows its cancel button; the reverse stays
        // GONE until its gallery answer has been processed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cancel_front).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cancel_reverse).getVisibility());
        answer(screen, gallery, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cancel_reverse).getVisibility());

        ((EditText) screen.findViewById(R.id.input_name)).setText("王认证");
        ((EditText) screen.findViewById(R.id.input_firm_name)).setText("认证经纪");
        // Submitting with the edited fields updates the account and the name shown on the My tab.
        screen.findViewById(R.id.right_btn_area).performClick();
        Host.settle(screen);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("王认证", ((TextView) main.findViewById(R.id.my_anme)).getText().toString());

        AccountProfile profile = App.getProfile();
        assertEquals("认证经纪", profile.getCompany());
        // The front photo gets a new name. The replaced idfront1.png and idreverse1.png are
        // deleted locally, while idwork1.png was never retaken and stays as photoPathC.
        assertNotEquals("idfront1.png", profile.getPhotoPathA());
        assertTrue(FileUtil.isPhotoExists(profile.getPhotoPathA()) && FileUtil.isPhotoExists(profile.getPhotoPathB()));
        assertFalse(FileUtil.isPhotoExists("idfront1.png") || FileUtil.isPhotoExists("idreverse1.png"));
        assertEquals("idwork1.png", profile.getPhotoPathC());
        @SuppressWarnings("unchecked")
        HashMap<String, Object> stored = (HashMap<String, Object>) Backend.post("/api/acc", new HashMap<>()).get("profile");
        assertEquals("王认证", stored.get("name"));
        assertEquals(profile.getPhotoPathA(), stored.get("photoPathA"));
    }
}
