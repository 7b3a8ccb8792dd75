/*
 * Checks the projects tab. The first test relies on the projects the Backend serves for the
 * broker's city and reads the rendered rows, including the Glide-loaded image. The second test
 * writes its own "ProjectList" entry into MyCache and checks the date filtering. A project is
 * listed only while its beginAt..endAt window holds now, and only a rule whose window holds now
 * sets the commission. Posting ProjectUpdateEvent makes the fragment reload from the cache, and
 * when nothing is left it shows its zanwei placeholder.
 */
package sea.sailfish.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.model.eventbean.ProjectUpdateEvent;
import sea.sailfish.utils.MyCache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectFragmentTest {
    /**
     * One day in milliseconds; the long factor makes the last multiplication a long one.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Rule
    public Backend backend = new Backend();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theProjectsTabListsTheCitysProjectsFromTheBackEnd() throws Exception {
        Activity main = backend.loginFromStart(Backend.BROKER_PHONE);
        main.findViewById(R.id.main_XF_aunt).performClick();
        Host.settle(main);
        ListView list = main.findViewById(R.id.mxf_list);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("滨湖花园", text(first, R.id.xf_name));
        assertEquals("均价18500", text(first, R.id.xf_avera_price));
        assertEquals("2万", text(first, R.id.xf_commission));
        assertEquals("成交奖励每套2万元", text(first, R.id.xf_award));
        ImageView image = first.findViewById(R.id.xf_image);
        // Glide loads the image asynchronously, so the test waits until the drawable is a
        // GlideBitmapDrawable instead of checking it right away.
        Host.await(() -> image.getDrawable() instanceof GlideBitmapDrawable);
        // getView builds the second row directly, so the check does not depend on whether the list
        // has laid out a child for it.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("均价0", text(second, R.id.xf_avera_price));
        assertEquals("", text(second, R.id.xf_award));
    }

    /**
     * Every project gets id 9, so the list can tell them apart only by their position in the
     * cache. The rules varargs are copied into a fresh ArrayList.
     */
    private static HashMap<String, Object> project(String name, long beginAt, long endAt, HashMap<String, Object>... rules) {
        HashMap<String, Object> project = new HashMap<>();
        project.put("id", 9);
        project.put("name", name);
        project.put("beginAt", beginAt);
        project.put("endAt", endAt);
        project.put("projectRules", new ArrayList<>(Arrays.asList(rules)));
        return project;
    }

    private static HashMap<String, Object> rule(String brokerage, long beginAt, long endAt) {
        HashMap<String, Object> rule = new HashMap<>();
        rule.put("brokerage", brokerage);
        rule.put("beginAt", beginAt);
        rule.put("endAt", endAt);
        return rule;
    }

    /**
     * Writes the same map shape the tab reads, a "projects" list under the "ProjectList" key, so
     * the tab shows these projects instead of fetched ones.
     */
    private static void cache(Activity activity, HashMap<String, Object>... projects) {
        HashMap<String, Object> list = new HashMap<>();
        list.put("projects", new ArrayList<>(Arrays.asList(projects)));
        MyCache.get(activity).put("ProjectList", list);
    }

    @Test
    public void onlyProjectsAndRulesWhoseWindowHoldsNowCountAndNoneShowsThePlaceholder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first-run flag in the "share" preferences is set false before Host.launch, which is
        // used here in place of loginFromStart.
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        backend.login(Backend.BROKER_PHONE);
        Activity main = Host.launch();
        long now = System.currentTimeMillis();
        // Only 在售 has a window holding now. Of its rules, the "9" rule ended a day ago and the "3"
        // rule is current, so the single row shows 3万.
        cache(main, project("已结束", now - 3 * DAY, now - DAY),
                project("在售", now - DAY, now + DAY, rule("9", now - 3 * DAY, now - DAY), rule("3", now - DAY, now + DAY)),
                project("未开始", now + DAY, now + 3 * DAY));
        main.findViewById(R.id.main_XF_aunt).performClick();
        Host.settle(main);
        ListView list = main.findViewById(R.id.mxf_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("3万", text(list.getChildAt(0), R.id.xf_commission));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("itemid", -1)); // its place in the cache

        // The cache now holds only the ended project. Posting the event makes the tab reload
        // before the next line runs, so the list is already hidden and zanwei shown.
        cache(main, project("已结束", now - 3 * DAY, now - DAY));
        EventBus.getDefault().post(new ProjectUpdateEvent());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.zanwei).getVisibility());
    }
}
