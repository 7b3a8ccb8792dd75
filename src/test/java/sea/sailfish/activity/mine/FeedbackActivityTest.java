/*
 * Checks the feedback screen, reached from the My tab through the help screen. An empty submission
 * is refused without anything reaching the backend, and typed text is then sent together with the
 * broker's name and phone.
 */
package sea.sailfish.activity.mine;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void anEmptyFeedbackIsRefusedAndATextIsStored() throws Exception {
        Activity main = backend.loginFromStart(Backend.BROKER_PHONE);
        main.findViewById(R.id.main_MY_aunt).performClick();
        Host.settle(main);
        main.findViewById(R.id.my_feedback).performClick();
        Activity help = Host.settle(main);
        help.findViewById(R.id.user_feedBack).performClick();
        Activity feedback = Host.settle(help);
        assertEquals(FeedbackActivity.class, feedback.getClass());

        // With empty content a toast appears, the screen stays open, and lastReceived for
        // /api/feedback/create is still null.
        feedback.findViewById(R.id.right_btn_area).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertNull(backend.lastReceived("/api/feedback/create"));

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加地图找房");
        feedback.findViewById(R.id.right_btn_area).performClick();
        // Settling lets the request complete, so the success toast and the stored body can be
        // checked.
        Host.settle(feedback);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = backend.lastReceived("/api/feedback/create");
        assertEquals("希望增加地图找房", stored.get("content"));
        // The test types only the content, so the name and phone here come from the logged-in
        // account.
        assertEquals("王经纪", stored.get("name"));
        assertEquals(Backend.BROKER_PHONE, stored.get("phone"));
    }
}
