/*
 * Writes two small PNGs into the photo directory, opens ShowPhotoActivity on them and checks how
 * it handles gestures. Long horizontal drags move between photos and show a toast at either end,
 * and a touch that barely moves closes the viewer.
 */
package sea.sailfish.myview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.utils.FileUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShowPhotoActivityTest {

    /**
     * Sends a down event and an up event 50 ms apart at the same y, so the x distance alone
     * decides between a swipe and a tap, and its sign gives the direction.
     */
    private static void touch(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void theViewerSwipesBetweenPhotosAndATapClosesIt() throws Exception {
        for (String name : new String[]{"a.png", "b.png"}) {
            try (OutputStream out = new FileOutputStream(FileUtil.getPhotoDir() + name)) {
                // A 20x20 bitmap is enough to give the viewer a decodable file, so the current
                // view has a drawable.
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Activity viewer = Host.start(new Intent(RuntimeEnvironment.getApplication(), ShowPhotoActivity.class)
                .putExtra("photofile", new String[]{"a.png", "b.png"}));
        ImageSwitcher switcher = (ImageSwitcher) viewer.findViewById(R.id.phont_seek);
        assertNotNull(((ImageView) switcher.getCurrentView()).getDrawable());

        // A right-to-left drag of 250 px moves from a.png to b.png without a toast; the next one
        // finds no later photo.
        touch(switcher, 300, 50);
        assertNull(ShadowToast.getTextOfLatestToast());
        touch(switcher, 300, 50);
        assertEquals("到了最后一张！", ShadowToast.getTextOfLatestToast());
        touch(switcher, 50, 300);
        // The first left-to-right drag returns to a.png, and the second finds no earlier photo.
        touch(switcher, 50, 300);
        assertEquals("已经是第一张！", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isFinishing());
        // A 10 px move counts as a tap, and the tap finishes the activity.
        touch(switcher, 100, 110);
        assertTrue(viewer.isFinishing());
    }
}
