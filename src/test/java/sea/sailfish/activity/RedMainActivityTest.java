/*
 * Tests the secondary main screen with its three tabs, their fragments, the mine tab's status
 * text, and the state the screen is in after it is recreated. tab clicks a tab, settles the app
 * and returns the class of the fragment then shown in the container. Both tests log the account in
 * through Backend before the screen is created.
 */
package sea.sailfish.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.fragment.HouseDemandFragment;
import sea.sailfish.fragment.MineFragment;
import sea.sailfish.fragment.ProjectFragment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RedMainActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Settling runs any services and requests that the click starts before the container is read.
     */
    private static Class<?> tab(Activity main, int tab) {
        main.findViewById(tab).performClick();
        Host.settle(main);
        Fragment shown = ((RedMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragent);
        return shown.getClass();
    }

    @Test
    public void anotherRoleStartsOnTheSecondaryMainScreenWithItsThreeTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Skips the guide; the value is committed before launch, so the launcher activity reads
        // it.
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        // With this phone, the launch is expected to end on RedMainActivity with
        // HouseDemandFragment shown.
        backend.login("13800000002");
        Activity main = Host.launch();
        assertEquals(RedMainActivity.class, main.getClass());
        assertEquals(HouseDemandFragment.class, ((RedMainActivity) main).getSupportFragmentManager().findFragmentById(R.id.fragent).getClass());

        assertEquals(ProjectFragment.class, tab(main, R.id.main_XF_aunt));
        assertEquals(MineFragment.class, tab(main, R.id.main_MY_aunt));
        // After settling, the mine tab shows this account's status text.
        assertEquals("销秘", ((TextView) main.findViewById(R.id.my_status)).getText().toString());
        assertEquals(HouseDemandFragment.class, tab(main, R.id.main_KH_aunt));
    }

    @Test
    public void aRecreatedScreenShowsOneFragmentUnderItsHighlightedTab() throws Exception {
        backend.login("13800000002");
        // The activity is built directly instead of launched, so no guide or splash runs first;
        // setup brings it to the resumed state.
        ActivityController<RedMainActivity> main = Robolectric.buildActivity(RedMainActivity.class).setup();
        tab(main.get(), R.id.main_XF_aunt);
        // Recreation rebuilds the activity as a configuration change does; counting the fragments
        // in the container catches a restored fragment left beside a newly added one.
        main.recreate();
        Host.settle(main.get());
        int tabs = 0;
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            tabs += fragment.getId() == R.id.fragent ? 1 : 0;
        }
        assertEquals(1, tabs);
        // After recreation the screen is back on the first tab, and that tab's label is in
        // colorGreen5.
        assertEquals(HouseDemandFragment.class, main.get().getSupportFragmentManager().findFragmentById(R.id.fragent).getClass());
        assertEquals(ContextCompat.getColor(main.get(), R.color.colorGreen5), ((TextView) main.get().findViewById(R.id.main_KH_text)).getCurrentTextColor());
    }
}
