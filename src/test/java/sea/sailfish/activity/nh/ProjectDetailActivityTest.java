/*
 * Drives the project detail screen as a logged-in broker: its header fields, house list,
 * sub-pages, call button and links to the customer list and the report form. The second test edits
 * the cached "ProjectList" that the detail screen reads, then opens the screen directly. The edit
 * checks that a blank bidType and an expired rule placed after the active one still leave the
 * address and the active reward shown.
 */
package sea.sailfish.activity.nh;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.R;
import sea.sailfish.utils.MyCache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectDetailActivityTest {
    @Rule
    public Backend backend = new Backend();

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the button on the given screen and returns the activity that Host.settle reports
     * after it; every sub-page is opened from the same detail screen.
     */
    private static Activity open(Activity from, int button) {
        from.findViewById(button).performClick();
        return Host.settle(from);
    }

    @Test
    public void theDetailShowsTheProjectAndOpensItsPages() throws Exception {
        Activity main = backend.loginFromStart(Backend.BROKER_PHONE);
        // Opens the project list from the main screen and then taps its first row to reach the
        // detail screen.
        main.findViewById(R.id.main_XF_aunt).performClick();
        Host.settle(main);
        ListView list = main.findViewById(R.id.mxf_list);
        list.performItemClick(null, 0, 0);
        Activity detail = Host.settle(main);
        assertEquals(ProjectDetailActivity.class, detail.getClass());
        assertEquals("滨湖花园", text(detail, R.id.mxf_name));
        assertEquals("18500", text(detail, R.id.avera_price));
        assertEquals("成交奖励每套2万元", text(detail, R.id.reward_cont));
        assertEquals("报备", text(detail, R.id.flowbegin_title));
        assertEquals("结佣", text(detail, R.id.flowover_title));
        assertEquals("滨湖置业", text(detail, R.id.jieyongGS));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.house_list)).getAdapter().getItemCount());

        // The price and news pages share the projectshuju list id; only their row counts (4 and 1)
        // tell them apart.
        assertEquals(4, ((ListView) open(detail, R.id.avera_price_anut).findViewById(R.id.projectshuju)).getAdapter().getCount());
        assertEquals(1, ((ListView) open(detail, R.id.loupandongtai_anut).findViewById(R.id.projectshuju)).getAdapter().getCount());
        Activity award = open(detail, R.id.yongjinxq_anut);
        assertEquals(2, ((ListView) award.findViewById(R.id.list_awaed)).getAdapter().getCount());

        // Grants CALL_PHONE first, so tapping the phone button starts an ACTION_CALL intent that
        // the shadow can read back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.telepone_anut).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:055165550001", call.getDataString());

        assertEquals(ProjectCustomerListActivity.class, open(detail, R.id.XF_client_list_anut).getClass());
        assertEquals(TaskRecoApplyActivity.class, open(detail, R.id.report_anut).getClass());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aProjectWithoutBidTypesAndWithAnEndedRuleAfterItsActiveOneShowsItsAddressAndReward() throws Exception {
        Activity main = backend.loginFromStart(Backend.BROKER_PHONE);
        // The cache holds the project list as plain maps; the first project in "projects" is the
        // one opened below with itemid 0.
        HashMap<String, Object> cached = (HashMap<String, Object>) MyCache.get(main).getAsObject("ProjectList");
        HashMap<String, Object> project = ((List<HashMap<String, Object>>) cached.get("projects")).get(0);
        project.put("bidType", "");
        List<HashMap<String, Object>> rules = (List<HashMap<String, Object>>) project.get("projectRules");
        // Copies the first rule so the active rule itself stays unchanged; only the copy gets an
        // end time.
        HashMap<String, Object> ended = new HashMap<>(rules.get(0));
        // 24 * 3600 * 1000L is 86,400,000 ms, so the copy ended one day ago. Appending it puts the
        // ended rule after the active one.
        ended.put("endAt", System.currentTimeMillis() - 24 * 3600 * 1000L);
        rules.add(ended);
        // Writes the edited map back so the detail screen reads the changed project rather than
        // the earlier entry.
        MyCache.get(main).put("ProjectList", cached);
        Activity detail = Host.settle(Host.start(new Intent(main, ProjectDetailActivity.class).putExtra("itemid", 0)));
        assertEquals("包河区徽州大道88号", text(detail, R.id.xf_location));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.jianglineirong).getVisibility());
        assertEquals("成交奖励每套2万元", text(detail, R.id.reward_cont));
    }
}
