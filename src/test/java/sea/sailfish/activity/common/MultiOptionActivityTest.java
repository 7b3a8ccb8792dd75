/*
 * Tests the multi-choice picker. The intent passes the view id, a title, the option list and the
 * options already chosen. Tapping a row toggles it, and the right button finishes with the view id
 * as result code and the choices joined in "result".
 */
package sea.sailfish.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sea.sailfish.Host;
import sea.sailfish.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiOptionActivityTest {

    @Test
    public void thePickerTogglesOptionsAndAnswersWithTheViewIdAndTheChoice() {
        // "简装" arrives already selected, so one more tap gives two choices.
        Activity picker = Host.start(new Intent(RuntimeEnvironment.getApplication(), MultiOptionActivity.class)
                .putExtra("viewId", 42).putExtra("navTitle", "装修")
                .putExtra("options", new String[]{"毛坯", "简装", "精装"})
                .putExtra("selectedOptions", new String[]{"简装"}));
        assertEquals("装修", ((TextView) picker.findViewById(R.id.nav_title)).getText().toString());
        ListView list = (ListView) picker.findViewById(R.id.multi_listview);
        assertEquals(3, list.getAdapter().getCount());
        // Tapping position 2 adds the third option. The result lists the choices in option order,
        // "简装;精装", and the result code is the passed view id 42, not RESULT_OK.
        list.performItemClick(null, 2, 2);
        picker.findViewById(R.id.right_btn_area).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(42, shadowOf(picker).getResultCode());
        assertEquals("简装;精装", shadowOf(picker).getResultIntent().getStringExtra("result"));

        // Without extras the picker finishes as soon as it starts.
        assertTrue(Host.start(new Intent(RuntimeEnvironment.getApplication(), MultiOptionActivity.class)).isFinishing());
    }
}
