/*
 * Exercises NhTaskModule against tasks and feeds saved straight into the local database.
 * queryActionsByGroupId derives the actions a logged-in role may take from the statuses of the
 * tasks in a group. getLastestTasks picks, for each group of one project, the newest task or feed
 * and lists the groups newest first. The nextId counter is shared by the helpers: it supplies both
 * the ids and the timestamps, so creation order is also time order.
 */
package sea.sailfish.module.nh;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import sea.sailfish.Backend;
import sea.sailfish.db.DbUtil;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.dbo.nh.NhTaskFeed;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NhTaskModuleTest {
    /**
     * The four phones are the users the test logs in as, one per role in the assertions.
     */
    private static final String BROKER = "13800000001", SALES = "13800000002", CONSULTANT = "13800000003", MANAGER = "13800000004";

    @Rule
    public Backend backend = new Backend();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The ids start above the int maximum of 2147483647, so they are only handled correctly as
     * longs.
     */
    private long nextId = 3000000000L;

    /**
     * A task of the group (0: a new group), each newer than the one before.
     */
    private NhTask task(long group, String type, String status, String roomNo) {
        NhTask task = new NhTask();
        task.setId(++nextId);
        task.setGroupId(group == 0 ? nextId : group);
        task.setProjectId(6000000001L);
        task.setType(type);
        task.setStatus(status);
        task.setRoomNo(roomNo);
        // The timestamp in seconds equals the id, so a task with id 3000000001 is stamped
        // 3000000001000 ms and each new task is newer than the last.
        task.setUpdatedAt(new Date(nextId * 1000));
        task.setCustomerPhone("13912345678");
        // The remark is the type followed by the status, such as "VISIT提交", and the customer list
        // shows it as service info.
        task.setRemark(type + status);
        DbUtil.save(context, task);
        return task;
    }

    private String actions(String phone, long group) throws Exception {
        backend.login(phone);
        List<String> actions = NhTaskModule.queryActionsByGroupId(context, group);
        // Sorting makes the joined string independent of the order the module returns. No actions
        // give an empty string.
        Collections.sort(actions);
        return String.join(",", actions);
    }

    @Test
    public void eachRoleGetsTheActionsOfTheGroupsStatus() throws Exception {
        long reco = task(0, "RECO", "提交", null).getId();
        assertEquals("FOLLOW", actions(BROKER, reco));
        assertEquals("RECO:APPROVE", actions(SALES, reco));
        assertEquals("", actions(CONSULTANT, reco));

        long valid = task(0, "RECO", "有效", null).getId();
        assertEquals("FOLLOW,VISIT:APPLY", actions(BROKER, valid));
        // Once a VISIT is submitted, the broker loses VISIT:APPLY and the sales user gains
        // VISIT:APPROVE.
        task(valid, "VISIT", "提交", null);
        assertEquals("FOLLOW", actions(BROKER, valid));
        assertEquals("FOLLOW,VISIT:APPROVE", actions(SALES, valid));
        task(valid, "VISIT", "有效", null);
        assertEquals("CCON,CHIP,FOLLOW,SUBS", actions(SALES, valid));
        assertEquals("FOLLOW", actions(CONSULTANT, valid));
        assertEquals("", actions(MANAGER, valid));
        // With SUBS on room 101 and CHIP on 102 in effect, DEAL joins the sales user's actions.
        task(valid, "SUBS", "有效", "101");
        task(valid, "CHIP", "有效", "102");
        assertEquals("CCON,CHIP,DEAL,FOLLOW,SUBS", actions(SALES, valid));
        // After PAY tasks on both rooms, only FOLLOW is left for the broker.
        task(valid, "PAY", "有效", "101");
        task(valid, "PAY", "无效", "102");
        assertEquals("FOLLOW", actions(BROKER, valid));

        long invalid = task(0, "RECO", "无效", null).getId();
        assertEquals("RECO:APPLY_AGAIN", actions(BROKER, invalid));
        assertEquals("FOLLOW", actions(SALES, invalid));
        long expired = task(0, "RECO", "有效", null).getId();
        // An expired VISIT sends the group back to APPLY_AGAIN for the broker and leaves the sales
        // user with nothing.
        task(expired, "VISIT", "过期", null);
        assertEquals("RECO:APPLY_AGAIN", actions(BROKER, expired));
        assertEquals("", actions(SALES, expired));
    }

    /**
     * at is in seconds and is multiplied by 1000 for both dates.
     */
    private void feed(NhTask task, String content, String photoPath, long at) {
        NhTaskFeed feed = new NhTaskFeed();
        feed.setId(++nextId);
        feed.setGroupId(task.getGroupId());
        feed.setTaskId(task.getId());
        feed.setContent(content);
        feed.setPhotoPath(photoPath);
        feed.setCreatedAt(new Date(at * 1000));
        feed.setUpdatedAt(new Date(at * 1000));
        DbUtil.save(context, feed);
    }

    @Test
    public void theCustomerListTakesEachGroupsNewestTaskOrFeedNewestFirst() throws Exception {
        NhTask photo = task(0, "RECO", "提交", null);
        NhTask visit = task(0, "RECO", "提交", null);
        // ++nextId runs before feed increments the counter again for the id. If the argument is N,
        // the photo feed has id N+1 and time N, the 到访 feed has id and time N+2, and the VISIT
        // task made next has N+3.
        feed(photo, "", "a.jpg", ++nextId);
        feed(visit, "到访", null, nextId + 1);
        task(visit.getGroupId(), "VISIT", "提交", null);
        long other = task(0, "RECO", "提交", null).getId();
        // Moving this group to another project keeps it out of the list for project 6000000001.
        DbUtil.execSql(context, "UPDATE NhTask SET projectId = 6000000002 WHERE id = " + other);

        backend.login(CONSULTANT);
        List<String> rows = new ArrayList<>();
        for (NhTaskSummary summary : NhTaskModule.getLastestTasks(context, 6000000001L)) {
            rows.add(summary.getGroupId() + " " + summary.getServiceInfo() + " " + summary.getCustomerPhone());
        }
        // The visit group's newest item is the VISIT task at N+3, so it comes first with remark
        // "VISIT提交". The photo group's newest item is its feed at N, which has empty content and a
        // photo and shows "[有图片跟进]". Phones come back masked.
        assertEquals("[" + visit.getGroupId() + " VISIT提交 139****5678, " + photo.getGroupId() + " [有图片跟进] 139****5678]",
                rows.toString());
    }
}
