/*
 * Keeps a local table of incoming message notices and moves each row through status values. save
 * inserts a parsed notice as new, while countNew and the flag queries read rows with status 1.
 * markRead moves rows to 2, fetchToSyncModels returns the status-2 rows, and markSync moves those
 * to 0; markReadByRelId moves matching rows straight to 0. Flags are colon-separated keys such as
 * PROJECT:<id>:TASK_GROUP:<id>, and the project lookups parse ids out of them, while updateCount
 * turns the status-1 count into the launcher badge.
 */
package sea.sailfish.module.base;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import sea.sailfish.db.DbUtil;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.base.NewMessage;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.IdWorker;
import sea.sailfish.utils.JsonUtil;
import sea.sailfish.utils.StringUtil;

public class NewMessageModule {

    private static final String LOG_TAG = "NewMessageModule";

    private Context context;

    public NewMessageModule(Context context) {
        this.context = context;
    }

    /**
     * Expects a JSON object with At, MessageId, RelId and Flag. At is required, since it is
     * unboxed into a Date as milliseconds since the epoch. Blank or unparsable input is logged or
     * ignored and nothing is stored. The row gets a fresh generated id and the local creation
     * time.
     */
    public void save(String body) {
        if (StringUtil.isNullOrEmpty(body)) {
            return;
        }
        HashMap<String, Object> data;
        try {
            data = JsonUtil.readMap(body);
        } catch (IOException e) {
            Log.e(LOG_TAG, "解析消息字符串失败:" + body, e);
            return;
        }
        NewMessage model = new NewMessage();
        model.setId(IdWorker.nextId());
        model.setCreatedAt(DateUitls.now());

        model.setAt(new Date((Long) data.get("At")));
        model.setMessageId((Long) data.get("MessageId"));
        model.setRelId((Long) data.get("RelId"));
        model.setFlag((String) data.get("Flag"));
        model.setReadAt(null);
        model.setStatus(NewMessage.TO_READ); // 新消息
        // A failed insert is only logged; the caller gets no result back.
        boolean saved = DbUtil.save(context, model);
        if (!saved) {
            Log.e(LOG_TAG, "保存消息失败：" + body);
        }
    }

    /**
     * Call after saving or marking rows so the badge matches the current number of status-1 rows.
     */
    public void updateCount() {
        int badgeCount = countNew();
        // 显示数字
        ShortcutBadger.applyCount(context, badgeCount);
    }

    public int countNew() {
        String sql = "SELECT COUNT(id) FROM NewMessage WHERE status = 1";
        return DbUtil.getInt(context, sql);
    }

    /**
     * The PROJECT: prefix matches both project flags and their task-group flags, so one project id
     * can appear more than once: PROJECT:12 and PROJECT:12:TASK_GROUP:7 both yield 12. A flag with
     * no second part leaves 0 in its slot, and a non-numeric part throws NumberFormatException.
     */
    public long[] getProjectIds() {
        List<String> list = getFlags("PROJECT:");
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            String[] split = list.get(i).split(":");
            if (split.length >= 2) {
                result[i] = Long.valueOf(split[1]);
            }
        }
        return result;
    }

    /**
     * For projectId 12 the prefix is PROJECT:12:TASK_GROUP:. The flag PROJECT:12:TASK_GROUP:7
     * splits into four parts, and the last one, 7, is stored. A flag with fewer parts leaves 0 in
     * its slot.
     */
    public long[] getProjectTaskIds(long projectId) {
        List<String> list = getFlags("PROJECT:" + projectId + ":TASK_GROUP:");
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            String[] split = list.get(i).split(":");
            if (split.length >= 4) {
                result[i] = Long.valueOf(split[3]);
            }
        }
        return result;
    }

    /**
     * Returns the distinct flags of status-1 rows, narrowed to those starting with flag when it
     * has content, or all of them otherwise.
     */
    public List<String> getFlags(String flag) {
        YSQLiteDatabase ysdb = new YSQLiteDatabase(context, false);
        String sql = "SELECT DISTINCT flag FROM NewMessage WHERE status = 1";
        if (StringUtil.hasContent(flag)) {
            // Single quotes are doubled so the value stays inside the SQL string literal, and the
            // trailing % makes this a prefix match.
            sql += " AND flag like '" + flag.replace("'", "''") + "%'";
        }
        List<String> list = ysdb.queryList(String.class, sql);
        ysdb.close();
        return list;
    }

    public void markRead(String flag) {
        if (StringUtil.isNullOrEmpty(flag)) {
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        list.add(flag);
        markRead(list);
    }

    /**
     * Ids are looked up first and the update is then applied by id, so only rows that were status
     * 1 at lookup change. They move to 2 with the current time as readAt, which makes them visible
     * to fetchToSyncModels.
     */
    public void markRead(List<String> flags) {
        if (flags == null || flags.isEmpty()) {
            return;
        }
        String flag = StringUtil.joinSql(",", flags);
        YSQLiteDatabase ysdb = new YSQLiteDatabase(context, true);
        List<Long> idList = ysdb.queryList(Long.class,
                "SELECT id FROM NewMessage WHERE flag IN (" + flag + ") AND status = 1");
        // The database is closed on this early return as well as after the update.
        if (idList == null || idList.isEmpty()) {
            ysdb.close();
            return;
        }
        String date = DateUitls.getCurDateStr();
        String sql = "UPDATE NewMessage SET status = 2, readAt = '" + date + "' WHERE id IN (" + StringUtil.joinSql(",", idList) + ")";
        ysdb.execSQL(sql);
        ysdb.close();
    }

    /**
     * Takes comma-separated relIds and ignores blank parts, so "3, ,5" marks relIds 3 and 5. A
     * single non-numeric part, as in "3,x", aborts the call with nothing updated. Matching rows go
     * to status 0 whatever their current status.
     */
    public void markReadByRelId(String idString) {
        if (StringUtil.isNullOrEmpty(idString)) {
            return;
        }
        List<Long> relIdList = new ArrayList<>();
        for (String part : idString.split(",")) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            try {
                relIdList.add(Long.parseLong(trimmed));
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "无效的关联ID：" + idString, e);
                return;
            }
        }
        if (relIdList.isEmpty()) {
            return;
        }
        String date = DateUitls.getCurDateStr();
        String sql = "UPDATE NewMessage SET status = 0, readAt = '" + date + "' WHERE relId IN (" + StringUtil.joinSql(",", relIdList) + ")";
        DbUtil.execSql(context, sql);
    }

    /**
     * Returns every status-2 row, read but not yet synced; pass their ids to markSync once they
     * have been sent.
     */
    public List<NewMessage> fetchToSyncModels() {
        YSQLiteDatabase ysdb = new YSQLiteDatabase(context, false);
        List<NewMessage> modelList = ysdb.query(NewMessage.class)
                .where("status = 2").toObjectList();
        ysdb.close();
        return modelList;
    }

    /**
     * Moves the given rows to status 0 so fetchToSyncModels no longer returns them; null or empty
     * input does nothing.
     */
    public void markSync(List<Long> idList) {
        if (idList == null || idList.isEmpty()) {
            return;
        }
        String sql = "UPDATE NewMessage SET status = 0 WHERE id IN (" + StringUtil.joinSql(",", idList) + ")";
        DbUtil.execSql(context, sql);
    }

}
