package sea.sailfish.service.nh;

import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.activity.nh.Reports;
import sea.sailfish.db.DbUtil;
import sea.sailfish.dbo.house.TransDemand;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.model.eventbean.ProjectUpdateEvent;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.service.base.CommonDataService;
import sea.sailfish.service.house.TransSyncService;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.MyCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The area's sync services that nothing in the app starts, started by the host.
 */
@RunWith(RobolectricTestRunner.class)
public class NhSyncServicesTest {
    @Rule
    public Backend backend = new Backend();
    private final List<String> events = new Vector<>();

    @Subscribe
    public void on(ResourceEvent event) {
        events.add("resource");
    }

    @Subscribe
    public void on(ProjectUpdateEvent event) {
        events.add("projects");
    }

    private static String run(Class<?> service, long projectId, long group) {
        Context context = RuntimeEnvironment.getApplication();
        context.startService(new Intent(context, service).putExtra("projectId", projectId));
        Host.runServices();
        return DbUtil.get(context, NhTask.class, group).getStatus();
    }

    @Test
    public void theyRunTheirChainsToTheEndWithNewDataAndWithout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
        Host.launch(); // the settings, on the login screen
        backend.login(Backend.BROKER_PHONE);
        long group = Reports.report("张三", "13912345678");
        HashMap<String, Object> follow = new HashMap<>();
        follow.put("taskId", group);
        follow.put("at", System.currentTimeMillis());
        follow.put("photoPath", "room1.png");
        Backend.post("/api/project/follow", follow);
        EventBus.getDefault().register(this);
        try {
            run(CommonDataService.class, -1, group);
            assertTrue(FileUtil.isPhotoExists("room1.png"));
            assertNotNull(MyCache.get(context).getAsObject("ProjectList"));
            run(ProjectService.class, -1, group);
            assertEquals("[projects]", events.toString());

            backend.review("13800000002", group, "有效");
            assertEquals("有效", run(TransSyncService.class, Reports.PROJECT_ID, group));
            backend.review("13800000002", group, "无效");
            long deleted = Backend.store("transdemand", "createDemands", Backend.row("id", 1L, "remark", "客户已删"));
            long demand = Backend.store("transdemand", "createDemands", Backend.row("id", 2L, "customers", Collections.singletonList(1L)));
            assertEquals("无效", run(TaskAndFeedService.class, Reports.PROJECT_ID, group));
            assertNotNull(DbUtil.get(context, TransDemand.class, deleted)); // kept without customers
            assertNotNull(DbUtil.get(context, TransDemand.class, demand)); // and so is the one after it
            run(TaskAndFeedService.class, Reports.PROJECT_ID, group);
            assertEquals("[projects, resource, resource, resource]", events.toString());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
