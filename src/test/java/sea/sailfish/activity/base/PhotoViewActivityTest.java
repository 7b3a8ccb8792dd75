/*
 * Starts the photo view screen with no extras. It checks the title, the right button's text and
 * visibility, and that the pager exists, then checks that the back button finishes the screen.
 */
package sea.sailfish.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sea.sailfish.Host;
import sea.sailfish.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    @Test
    public void thePhotoScreenOpensWithItsTitleBarAndPager() {
        Activity screen = Host.start(new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class));
        assertEquals(screen.getString(R.string.custoDeta), ((TextView) screen.findViewById(R.id.nav_title)).getText().toString());
        assertEquals(screen.getString(R.string.title_edit), ((TextView) screen.findViewById(R.id.right_btn_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.right_btn_area).getVisibility());
        assertTrue(screen.findViewById(R.id.viewPager) instanceof ViewPager);
        screen.findViewById(R.id.nav_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
