/*
 * Checks the search screen on its own, without the back-end server. History shows while the field
 * is empty, and results replace it once text is typed. The clear button empties the field and
 * brings history back, and the back button finishes the screen.
 */
package sea.sailfish.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sea.sailfish.Host;
import sea.sailfish.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SousuoViewTest {

    @Test
    public void theSearchScreenSwapsHistoryAndResultsAsTheUserTypes() {
        // Started directly from an explicit intent, with no launch or login before it.
        Activity search = Host.start(new Intent(RuntimeEnvironment.getApplication(), SousuoView.class));
        View history = search.findViewById(R.id.sousuo_jilu_aunt);
        View results = search.findViewById(R.id.sousuo_cont);
        assertTrue(history.getVisibility() == View.VISIBLE && results.getVisibility() == View.GONE);
        assertEquals(View.GONE, search.findViewById(R.id.jilu_exit).getVisibility());

        ((EditText) search.findViewById(R.id.sousuo_edit)).setText("滨湖");
        assertTrue(history.getVisibility() == View.GONE && results.getVisibility() == View.VISIBLE);
        search.findViewById(R.id.sousuo_exit).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.sousuo_edit)).getText().toString());
        assertTrue(history.getVisibility() == View.VISIBLE && results.getVisibility() == View.GONE);
        search.findViewById(R.id.sousuo_fanhui_aunt).performClick();
        assertTrue(search.isFinishing());
    }
}
