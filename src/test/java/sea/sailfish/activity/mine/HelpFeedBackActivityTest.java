/*
 * Opens the help screen from the My tab and then each of its rows. Every row must open
 * FileContentActivity with the matching title and lines. open clicks a row, settles on the new
 * page, checks its class and nav title, and requires the first list line to repeat the title. It
 * returns the adapter so that the caller can count the lines.
 */
package sea.sailfish.activity.mine;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.activity.base.FileContentActivity;
import sea.sailfish.adapterbean.base.FileLineVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpFeedBackActivityTest {
    @Rule
    public Backend backend = new Backend();

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.nav_title)).getText().toString();
    }

    private static ListAdapter open(Activity help, int row, String title) {
        help.findViewById(row).performClick();
        Activity page = Host.settle(help);
        assertEquals(FileContentActivity.class, page.getClass());
        assertEquals(title, title(page));
        // The adapter's items are FileLineVO lines, and getContent gives each line's text.
        ListAdapter lines = ((ListView) page.findViewById(R.id.user_List)).getAdapter();
        // The first line of every text is its title, so the line counts below include it.
        assertEquals(title, ((FileLineVO) lines.getItem(0)).getContent());
        return lines;
    }

    @Test
    public void theHelpRowsOpenTheFixedTexts() throws Exception {
        Activity main = backend.loginFromStart(Backend.BROKER_PHONE);
        main.findViewById(R.id.main_MY_aunt).performClick();
        Host.settle(main);
        main.findViewById(R.id.my_feedback).performClick();
        Activity help = Host.settle(main);
        assertEquals(HelpFeedBackActivity.class, help.getClass());
        assertEquals("用户协议", ((TextView) help.findViewById(R.id.user_agreement_text)).getText().toString());

        ListAdapter copyright = open(help, R.id.copyright_explain, "版权声明");
        // 版权声明 has eight lines: the title plus seven more, the first of which starts the numbering
        // with 1、.
        assertEquals(8, copyright.getCount());
        assertTrue(((FileLineVO) copyright.getItem(1)).getContent().startsWith("1、"));
        // The agreement and privacy texts each hold only their title line.
        assertEquals(1, open(help, R.id.user_agreement, "用户协议").getCount());
        assertEquals(1, open(help, R.id.private_protect_text, "隐私政策").getCount());
    }
}
