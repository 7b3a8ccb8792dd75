/*
 * Answers questions about customer tasks kept in the local NhTask and NhTaskFeed tables, where
 * rows are tied together by groupId. One path builds a project's summary list from the newest task
 * and the newest feed of each group, keeps one item per group, and masks phone numbers for
 * non-broker roles. Other paths read a group's tasks to decide which actions the current role
 * (broker, sales assistant or consultant, as App reports) may take, or the next step for each
 * room. Two phone queries check whether given numbers already have tasks with a blocking status in
 * a project. Statuses are matched by substring against literals such as "有效", "提交", "无效" and "过期".
 */
package sea.sailfish.module.nh;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import sea.sailfish.app.App;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.dbo.nh.NhTaskFeed;
import sea.sailfish.utils.LambdaUtil;
import sea.sailfish.utils.PhoneNoUtil;
import sea.sailfish.utils.StringUtil;

import lombok.Data;

public class NhTaskModule {
    /**
     * Every NhTaskFeed row pointing at the old audio path is switched to the new one; single
     * quotes are doubled so both paths stay valid SQL string literals, and a null or empty path
     * makes the call a no-op.
     */
    public static void updateAudioFile(Context context, String sourceAudioFile, String targetAudioFile){
        if (StringUtil.isNullOrEmpty(sourceAudioFile) || StringUtil.isNullOrEmpty(targetAudioFile))
            return;

        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        String sqlTpl = "UPDATE NhTaskFeed SET audioPath = '%s' WHERE audioPath = '%s'";
        db.execSQL(String.format(sqlTpl, targetAudioFile.replace("'", "''"), sourceAudioFile.replace("'", "''")));
        db.close();
    }

    public static List<NhTaskSummary> getLastestTasks(Context context, long projectId){
        // 每组最新的任务
        List<NhTaskSummary> summaryList = new ArrayList<>();
        // The max(id) subquery is taken over all projects, and only then filtered by projectId;
        // the empty audioPath and photoPath columns give this query the same shape as the feed
        // query, so both map onto NhTaskSummary.
        String taskSql = "" +
                "SELECT id, groupId, customerName, customerPhone, remark as serviceInfo, type, status, updatedAt, '' as audioPath, '' as photoPath FROM NhTask " +
                "WHERE projectId = %d " +
                "AND id IN (SELECT max(id) FROM NhTask GROUP BY groupId) " +
                "ORDER BY updatedAt DESC";

        // 每组最新的跟进，附带该组最新任务的信息
        String feedSql = "" +
                "SELECT f.id, f.groupId, t.customerName, t.customerPhone, f.content as serviceInfo, t.type, t.status, f.updatedAt, f.audioPath, f.photoPath " +
                "FROM NhTaskFeed f " +
                "JOIN NhTask t ON f.groupId = t.groupId " +
                " WHERE f.id IN (SELECT max(id) FROM NhTaskFeed GROUP BY groupId) " +
                "AND t.id IN (SELECT max(id) FROM NhTask GROUP BY groupId) " +
                "AND t.projectId = %d " +
                "ORDER BY f.updatedAt DESC";
        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        // Feeds are added before tasks. filterByGroupId keeps the later item on equal
        // updatedAt, so a task row wins a tie with a feed.
        List<NhTaskSummary> feeds = db.queryObjectList(NhTaskSummary.class, String.format(feedSql, projectId));
        // The feed query joins each group's newest feed to that group's newest task, so a feed row
        // shows the task's customer, type and status but the feed's own text, time and media
        // paths.
        List<NhTaskSummary> tasks = db.queryObjectList(NhTaskSummary.class, String.format(taskSql, projectId));
        db.close();

        // Only feed rows get a fallback text; task rows keep their remark as serviceInfo, even
        // when it is empty.
        for(NhTaskSummary feed : feeds){
            makeServiceContent(feed);
        }
        summaryList.addAll(feeds);
        summaryList.addAll(tasks);

        List<NhTaskSummary> result = filterByGroupId(summaryList);

        // Masking runs after filtering, so only rows that are returned are changed.
        if (!App.isBroker()){
            for(NhTaskSummary task : result)
                addPhoneMask(task);
        }

        // Re-sort is needed because filterByGroupId returns HashMap order. Comparing t2 to t1
        // gives descending updatedAt.
        return LambdaUtil.orderBy(result, new LambdaUtil.comparator<NhTaskSummary, Date>() {
            @Override
            public Date toObj(NhTaskSummary t) {
                return t.getUpdatedAt();
            }

            @Override
            public int toResult(Date t1, Date t2) {
                // Dates are compared as t2 to t1, so the newest updatedAt comes first; a null
                // updatedAt would throw here.
                return t2.compareTo(t1);
            }
        });
    }

    /**
     * Rows come newest id first.
     */
    public static List<NhTask> getGroupTaskList(Context context, long groupId){
        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        List<NhTask> items = db.query(NhTask.class)
                .where("groupId=" + groupId)
                .descBy("id")
                .toObjectList();
        db.close();

        return items;
    }

    public static List<NhTaskFeed> getGroupTaskFeedList(Context context, long groupId){
        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        List<NhTaskFeed> items = db.query(NhTaskFeed.class)
                .where("groupId=" + groupId)
                .descBy("id")
                .toObjectList();
        db.close();

        return items;
    }

    /**
     * Keeps one item per groupId: the one with the largest updatedAt, and ties go to the item later
     * in the list.
     */
    private static List<NhTaskSummary> filterByGroupId(List<NhTaskSummary> taskList){

        // Every item must have a non-null updatedAt. For example, a group whose feed and task both
        // have updatedAt 1000 ends with the task, since the task is added later and 1000 >= 1000.
        HashMap<Long, NhTaskSummary> map = new HashMap<>();
        for(NhTaskSummary nhTaskSummary :  taskList){
            long groupId = nhTaskSummary.getGroupId();

            NhTaskSummary curItem = map.get(groupId);
            if (curItem == null){
                map.put(groupId, nhTaskSummary);
                continue;
            }

            long curTs = curItem.getUpdatedAt().getTime();
            long itemTs = nhTaskSummary.getUpdatedAt().getTime();
            if (itemTs >= curTs){
                map.put(groupId, nhTaskSummary);
            }
        }

        return new ArrayList<>(map.values());
    }

    private static void addPhoneMask(NhTaskSummary task){
        task.setCustomerPhone(PhoneNoUtil.phoneMask(task.getCustomerPhone()));
    }

    /**
     * An existing serviceInfo is kept; otherwise the label depends on which media paths are set,
     * with audio plus photo, audio only, photo only, or neither giving four different texts.
     */
    private static void makeServiceContent(NhTaskSummary task){
        if (StringUtil.hasContent(task.getServiceInfo())){
            return;
        }
        if (StringUtil.hasContent(task.getAudioPath())){
            if  (StringUtil.hasContent(task.getPhotoPath())){
                task.setServiceInfo("[有语音和图片跟进]");
            }
            else {
                task.setServiceInfo("[有语音跟进]");
            }
        }
        else if (StringUtil.hasContent(task.getPhotoPath())){
            task.setServiceInfo("[有图片跟进]");
        }
        else {
            task.setServiceInfo("[缺少有效跟进信息]");
        }
    }

    /**
     * The action is appended only when the flag holds, so role checks can be passed straight in.
     */
    private static void addAction(List<String> actions, boolean isAdd, String action){
        if (isAdd){
            actions.add(action);
        }
    }

    /**
     * The checks run in order — room tasks, then CHIP tasks when no room task exists, then the
     * newest VISIT, then RECO statuses — and several return early, so later steps only run when
     * earlier ones let them. Roles that fail an early check get an empty list.
     */
    public static List<String> queryActionsByGroupId(Context context, long groupId){
        List<String> actions = new ArrayList<>();

        // step 1. 查询所有相关任务；按房间分组
        List<NhTask> tasks = getGroupTaskList(context, groupId);

        {
            // 同一房间只保留优先级最高的类型
            HashMap<String, String> actionOrderDict = new HashMap<>();
            // Types are ranked by these digit strings compared as text; for example, CHIP against
            // PAY gives "4" against "1", a positive result. Any other type maps to null, which
            // becomes "null" and sorts after every digit. Which end of the ranking distinctBy
            // keeps is up to LambdaUtil.
            actionOrderDict.put("CHIP", "4");
            actionOrderDict.put("SUBS", "3");
            actionOrderDict.put("DEAL", "2");
            actionOrderDict.put("PAY", "1");

            // Only tasks with a room number count as room tasks.
            List<NhTask> roomTasks = LambdaUtil.filterBy(tasks, new LambdaUtil.predicater<NhTask>() {
                @Override
                public boolean isTrue(NhTask nhTask) {
                    return StringUtil.hasContent(nhTask.getRoomNo());
                }
            });

            roomTasks = LambdaUtil.distinctBy(roomTasks,
                    new LambdaUtil.selector<NhTask, String>() {
                        @Override
                        public String toObj(NhTask t) {
                            return t.getRoomNo();
                        }
                    },
                    new LambdaUtil.comparator<NhTask, String>() {
                        @Override
                        public String toObj(NhTask t) {
                            return t.getType();
                        }

                        @Override
                        public int toResult(String t1, String t2) {
                            String order1 = actionOrderDict.get(t1);
                            String order2 = actionOrderDict.get(t2);

                            return ("" + order1).compareTo("" + order2);
                        }
                    });

            if (roomTasks.size() > 0) {
                // If no remaining room task has "有效" in its status, only a broker gets
                // RECO:APPLY_AGAIN; other roles get an empty list right away.
                if (!LambdaUtil.anyBy(roomTasks, new LambdaUtil.predicater<NhTask>() {
                    @Override
                    public boolean isTrue(NhTask nhTask) {
                        return nhTask.getStatus().contains("有效");
                    }
                })) {
                    addAction(actions, App.isBroker(), "RECO:APPLY_AGAIN");
                    return actions;
                }

                // 全部是购买，经纪人可以追踪
                if (LambdaUtil.allBy(roomTasks, new LambdaUtil.predicater<NhTask>() {
                    @Override
                    public boolean isTrue(NhTask nhTask) {
                        return nhTask.getType().equals("PAY");
                    }
                })) {
                    addAction(actions, App.isBroker(), "FOLLOW");
                    return actions;
                }

                // For a sales assistant, each room task that is neither "无效" nor "过期" offers its
                // next step: SUBS leads to DEAL and DEAL leads to PAY, while other types add
                // nothing. Control then goes on to the VISIT step.
                if (App.isSalesAssitant()) {
                    for (NhTask task : roomTasks) {
                        if ((task.getStatus().contains("无效")) || (task.getStatus().contains("过期"))) {
                            continue;
                        }

                        addAction(actions, task.getType().equals("SUBS"), "DEAL");
                        addAction(actions, task.getType().equals("DEAL"), "PAY");
                    }
                }
            }
            else{
                // 如果CHIP状态中没有有效，经纪人可以再次推荐
                String chipStatus = LambdaUtil.filterBy(tasks,
                        new LambdaUtil.predicater<NhTask>() {
                            @Override
                            public boolean isTrue(NhTask nhTask) {
                                return nhTask.getType().equals("CHIP");
                            }
                        },
                        new LambdaUtil.selector<NhTask, String>() {
                            @Override
                            public String toObj(NhTask t) {
                                return t.getStatus();
                            }
                        },
                        new LambdaUtil.aggregater<String, String>() {
                            @Override
                            public String toObj(String t, String r) {
                                return t + r;
                            }
                        });

                // All CHIP statuses are joined into one string; for example, "无效" plus "过期" holds
                // no "有效", so a broker may recommend again. With no CHIP task the string has no
                // content and control falls through.
                if (StringUtil.hasContent(chipStatus) && !chipStatus.contains("有效")){
                    addAction(actions, App.isBroker(), "RECO:APPLY_AGAIN");

                    return actions;
                }
            }
        }

        // Of the group's VISIT tasks, only the one with the largest id decides the next step.
        List<NhTask> visitTasks = LambdaUtil.filterBy(tasks, new LambdaUtil.predicater<NhTask>() {
            @Override
            public boolean isTrue(NhTask nhTask) {
                return nhTask.getType().equals("VISIT");
            }
        });
        NhTask visitTask = LambdaUtil.firstOrDefault(LambdaUtil.descByLong(visitTasks, new LambdaUtil.selector<NhTask, Long>() {
            @Override
            public Long toObj(NhTask t) {
                return t.getId();
            }
        }));
        String visitTaskStatus = visitTask == null ? null : visitTask.getStatus();
        
        // 步骤 2. 如果存在最新的带看信息，按其状态决定动作
        if (StringUtil.hasContent(visitTaskStatus)){
            // A newest VISIT that is neither "有效" nor "提交" ends the search; only a broker gets
            // RECO:APPLY_AGAIN.
            if ((!visitTaskStatus.contains("有效")) && (!visitTaskStatus.contains("提交"))){
                // 过期/无效后，可以再次推荐；不能跟进
                addAction(actions, App.isBroker(), "RECO:APPLY_AGAIN");
                return actions;
            }
            else{
                // Each role gets its own actions from the same VISIT status, and a user is checked
                // against the roles in this order, so only the first role that matches applies.
                if (App.isSalesAssitant()){
                    // 前台审核
                    addAction(actions, visitTaskStatus.contains("提交"), "VISIT:APPROVE");
                    addAction(actions, visitTaskStatus.contains("有效"), "SUBS");
                    addAction(actions, visitTaskStatus.contains("有效"), "CHIP");
                    addAction(actions, visitTaskStatus.contains("有效"), "CCON");
                }
                else if (App.isConsultant()){
                    // 顾问 跟进
                    addAction(actions, visitTaskStatus.contains("有效"), "FOLLOW");
                }
                else if (App.isBroker()){
                    // 经纪人 跟进、带看申请
                    addAction(actions, visitTaskStatus.contains("提交"), "FOLLOW");
                    addAction(actions, visitTaskStatus.contains("有效"), "VISIT:APPLY");
                }
            }
        }

        // 按推荐状态决定动作
        // - 推荐审核 有效 经纪人可以带看申请（尚无其他动作时）和跟进，前台可以跟进
        // - 推荐审核 提交 经纪人可以跟进，前台可以审核
        // - 推荐审核 无效 经纪人可以再次推荐，前台可以跟进
        // - 推荐审核 过期 经纪人可以再次推荐
        String recoStatus = LambdaUtil.filterBy(tasks,
                new LambdaUtil.predicater<NhTask>() {
                    @Override
                    public boolean isTrue(NhTask nhTask) {
                        return nhTask.getType().equals("RECO");
                    }
                },
                new LambdaUtil.selector<NhTask, String>() {
                    @Override
                    public String toObj(NhTask t) {
                        return t.getStatus();
                    }
                },
                new LambdaUtil.aggregater<String, String>() {
                    @Override
                    public String toObj(String t, String r) {
                        return t + r;
                    }
                });
        // The branches are tested in order "有效", "提交", "无效", "过期" against the joined RECO
        // statuses, so one valid RECO outweighs any expired or rejected ones.
        if (StringUtil.hasContent(recoStatus)){
            if (recoStatus.contains("有效")){
                // A broker is offered VISIT:APPLY from RECO only when no earlier step added an
                // action; for example, a submitted VISIT that already added FOLLOW keeps this one
                // out.
                addAction(actions, App.isBroker() && (actions.size() == 0),
                        "VISIT:APPLY");
                addAction(actions, App.isBroker(), "FOLLOW");
                addAction(actions, App.isSalesAssitant(), "FOLLOW");
            }
            else if (recoStatus.contains("提交")){
                addAction(actions, App.isBroker(), "FOLLOW");
                addAction(actions, App.isSalesAssitant(), "RECO:APPROVE");
            }
            else if (recoStatus.contains("无效")){
                addAction(actions, App.isBroker(), "RECO:APPLY_AGAIN");
                addAction(actions, App.isSalesAssitant(), "FOLLOW");
            }
            else if (recoStatus.contains("过期")){
                addAction(actions, App.isBroker(), "RECO:APPLY_AGAIN");
            }
        }

        // The HashSet removes duplicates, such as FOLLOW added by both the VISIT and RECO steps,
        // but the list order is not kept.
        actions = new ArrayList<>(new HashSet<String>(actions));

        return actions;
    }

    /**
     * Each room's task types are joined into one string and read from the most advanced step down:
     * any PAY leaves the room out, DEAL gives PAY, and SUBS gives DEAL. A room that has, for
     * example, only CHIP gets no entry.
     */
    public static HashMap<String, String> queryRoomActionsByGroupId(Context context, long groupId){
        List<NhTask> tasks = getGroupTaskList(context, groupId);
        HashMap<String, String> map = new HashMap<>();

        for (NhTask task : tasks) {
            if (StringUtil.isNullOrEmpty(task.getRoomNo())){
                continue;
            }

            String value = map.get(task.getRoomNo());
            value = value + task.getType();

            map.put(task.getRoomNo(), value);
        }

        HashMap<String, String> result = new HashMap<>();
        for(Map.Entry<String, String> pair : map.entrySet()){
            if (pair.getValue().contains("PAY")){
                continue;
            }

            if (pair.getValue().contains("DEAL")){
                result.put(pair.getKey(), "PAY");
                continue;
            }

            if (pair.getValue().contains("SUBS")){
                result.put(pair.getKey(), "DEAL");
                continue;
            }
        }

        return result;
    }

    /**
     * Tasks on the given phones in the project are limited to the given broker (withBroker) or to
     * every other broker, and the outer GROUP BY leaves one row per groupId and roomNo pair. The
     * first group in HashMap order that qualifies gives the result; null means none does.
     */
    public static String getPhoneStatus(Context context, long projectId, boolean withBroker, long brokerId, String[] phones){
        // 查询本项目中这些号码属于【该经纪人的】或【其他经纪人的】任务状态
        String phoneStr = StringUtil.joinSql(",", Arrays.asList(phones));
        String sqlTpl = "select a.id, a.groupId, a.roomNo, a.status, a.type from " +
                "(SELECT id, groupId, roomNo, status, type from NhTask " +
                "where customerPhone IN (%s) AND projectId = %d AND brokerId %s %d order by id desc) a " +
                "group by a.groupId, a.roomNo";

        String sql = String.format(
            sqlTpl, phoneStr, projectId, withBroker ? "=" : "<>", brokerId);
        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        List<NhTaskPhoneSummary> tasks = db.queryObjectList(NhTaskPhoneSummary.class, sql);
        db.close();

        // 相同groupId类型 表示重复添加
        HashMap<Long, List<NhTaskPhoneSummary>> dict = LambdaUtil.groupBy(tasks, new LambdaUtil.selector<NhTaskPhoneSummary, Long>() {
            @Override
            public Long toObj(NhTaskPhoneSummary t) {
                return t.getGroupId();
            }
        });

        // A group with rows for several rooms counts as valid only if a non-PAY row's status
        // equals "有效" exactly; a group with one row returns its status when that status contains
        // "有效" or "提交".
        for(Map.Entry<Long, List<NhTaskPhoneSummary>> pair : dict.entrySet()){
            if (pair.getValue().size() > 1){
                // 任一非【购买】任务状态为【有效】，则视为有效
                boolean isValid = LambdaUtil.anyBy(pair.getValue(), new LambdaUtil.predicater<NhTaskPhoneSummary>() {
                    @Override
                    public boolean isTrue(NhTaskPhoneSummary nhTaskSummary) {
                        return !nhTaskSummary.getType().equals("PAY") && nhTaskSummary.getStatus().equals("有效");
                    }
                });

                if (isValid){
                    return "有效";
                }

                continue;
            }

            String s = pair.getValue().get(0).getStatus();
            if (s.contains("有效") || s.contains("提交")){
                return s;
            }
        }

        return null;
    }

    /**
     * The query is the same as in getPhoneStatus but leaves out RECO tasks, and every group is
     * checked rather than stopping at the first match.
     */
    public static boolean getProtectedPhoneStatus(Context context, long projectId, boolean withBroker, long brokerId, String[] phones){
        // 查询本项目中这些号码属于【该经纪人的】或【其他经纪人的】非推荐任务状态
        List<String> statusList = new ArrayList<>();

        String phoneStr = StringUtil.joinSql(",", Arrays.asList(phones));
        String sqlTpl = "select a.id, a.groupId, a.roomNo, a.status, a.type from " +
                "(SELECT id, groupId, roomNo, status, type from NhTask " +
                "where customerPhone IN (%s) AND projectId = %d AND type <> 'RECO' " +
                "AND brokerId %s %d order by id desc) a " +
                "group by a.groupId, a.roomNo";

        String sql = String.format(
                sqlTpl, phoneStr, projectId, withBroker ? "=" : "<>", brokerId);
        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        List<NhTaskPhoneSummary> tasks = db.queryObjectList(NhTaskPhoneSummary.class, sql);
        db.close();

        // 相同groupId类型 表示重复添加
        HashMap<Long, List<NhTaskPhoneSummary>> dict = LambdaUtil.groupBy(tasks, new LambdaUtil.selector<NhTaskPhoneSummary, Long>() {
            @Override
            public Long toObj(NhTaskPhoneSummary t) {
                return t.getGroupId();
            }
        });

        for(Map.Entry<Long, List<NhTaskPhoneSummary>> pair : dict.entrySet()){
            if (pair.getValue().size() > 1){
                // 任一非【购买】任务状态为【有效】，则视为有效
                boolean isValid = LambdaUtil.anyBy(pair.getValue(), new LambdaUtil.predicater<NhTaskPhoneSummary>() {
                    @Override
                    public boolean isTrue(NhTaskPhoneSummary nhTaskSummary) {
                        return !nhTaskSummary.getType().equals("PAY")
                                && nhTaskSummary.getStatus().equals("有效");
                    }
                });

                if (isValid){
                    statusList.add("有效");
                }

                continue;
            }

            String type = pair.getValue().get(0).getType();
            String status = pair.getValue().get(0).getStatus();
            // A submitted VISIT does not block, while a submitted task of any other type does.
            boolean blockProtected = status.contains("有效") || (!type.equals("VISIT") &&  status.contains("提交"));
            if (blockProtected){
                statusList.add(status);
            }
        }

        // List.contains compares whole strings, so the result is true only when some collected
        // status equals "有效" exactly; a group whose only status is "提交" is collected but does not
        // make the result true.
        return statusList.contains("有效");
    }

    /**
     * One row of the phone-status queries: a task's group, room, status and type.
     */
    @Data
    public static class NhTaskPhoneSummary {
        /**
         * The field names match the columns that both phone queries select.
         */
        private long id;
        private long groupId;
        private String roomNo;
        private String status;
        private String type;
    }
}
