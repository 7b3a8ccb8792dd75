/*
 * Builds timeline rows (TaskDetailVO) for the service history of house transaction and lease
 * demands and supplies, and finds the supplies or demands linked to one through record rows.
 * Public entry points choose by resource type which query to run. Each query reads SQLite rows
 * into ServiceDetailDTO through getData, groups feed rows under their task rows, and turns each
 * feed into a row with formatted dates, an image count, an audio duration and flags that hide the
 * header and connector lines. Record-only sources are handled by prepareVO, which treats each
 * record as its own task and its only feed. The match methods read linked ids from TransRecord or
 * LeaseRecord and pass an IN clause to HouseQueryModule.
 */
package sea.sailfish.module.house;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import sea.sailfish.adapterbean.TaskDetailVO;
import sea.sailfish.app.App;
import sea.sailfish.app.AppConst;
import sea.sailfish.db.DbUtil;
import sea.sailfish.db.WhereSqlBuilder;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.utils.AudioUtil;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.LambdaUtil;
import sea.sailfish.utils.StringUtil;

public class ServiceDetailModule {

    /**
     * Formats each feed's own time as month/day with 24-hour time for the row's "at" text; one
     * static instance is shared by every method that builds rows.
     */
    private static SimpleDateFormat sdfm = new SimpleDateFormat("MM/dd HH:mm");
    /**
     * Formats the task date as month/day only; the year reaches the row separately through
     * setTaskYear.
     */
    private static SimpleDateFormat sdfmw = new SimpleDateFormat("MM/dd");

    /**
     * Returns the rows for the resource's own side, with each of the four type names routed to the
     * builder of the same name. An unknown type gives a new empty list, and every builder returns
     * a list it creates, so the result is never null.
     */
    public static List<TaskDetailVO> getVO(Context context, String resourceType, long demandId, long supplyId) {
        List<TaskDetailVO> list;

        // This check has to come before the switch, because switching on a null String throws
        // NullPointerException.
        if (StringUtil.isNullOrEmpty(resourceType)) return new ArrayList<>();
        switch (resourceType) {
            case "TransDemand":
                list = getTransDemandVO(context, demandId, supplyId);
                break;

            case "TransSupply":
                list = getTransSupplyVO(context, demandId, supplyId);
                break;

            case "LeaseDemand":
                list = getLeaseDemandVO(context, demandId, supplyId);
                break;

            case "LeaseSupply":
                list = getLeaseSupplyVO(context, demandId, supplyId);
                break;

            default:
                list = new ArrayList<>();
                break;
        }

        return list;
    }


    // Loads the records of the opposite side of the given resource type
    public static List<TaskDetailVO> getTaskVO(Context context, String resourceType, long demandId, long supplyId) {
        List<TaskDetailVO> list;

        // Same guard as in getVO, since a null type would throw in the switch.
        if (StringUtil.isNullOrEmpty(resourceType)) return new ArrayList<>();
        switch (resourceType) {
            // demandId and supplyId pass through unchanged, so the opposite side's query is
            // filtered by the same two ids.
            case "TransDemand":
                list = getTransSupplyVO(context, demandId, supplyId);
                break;

            case "TransSupply":
                list = getTransDemandVO(context, demandId, supplyId);
                break;

            case "LeaseDemand":
                list = getLeaseSupplyVO(context, demandId, supplyId);
                break;

            case "LeaseSupply":
                list = getLeaseDemandVO(context, demandId, supplyId);
                break;

            default:
                list = new ArrayList<>();

                break;
        }

        return list;
    }

    /**
     * Builds the timeline for every NhTask in the same group as taskId, with one row per feed,
     * grouped under tasks ordered newest first.
     */
    public static List<TaskDetailVO> getNhTaskVO(Context context, long taskId) {
        // taskId is concatenated into the query. A null result, meaning no such task or a null
        // groupId, ends with an empty list before the other two queries run.
        Long groupId = DbUtil.getLong(context, "SELECT groupId FROM NhTask WHERE id =" + taskId);
        if (groupId == null) return new ArrayList<>();

        // Task rows fix feedId to 0 and audio and photo to empty text. taskDate takes updatedAt
        // and at takes createdAt.
        final String recordSql = "select t.bizId, t.type as taskType, t.id as taskId, 0 as feedId, " +
                " t.updatedAt as taskDate, t.groupId, t.projectId, t.projectName, t.customerName as userName, '' as audioPath, '' as photoPath, t.remark as content, t.createdAt as at " +
                " FROM NhTask t WHERE t.groupId = %s ORDER BY t.updatedAt DESC";

        // Each feed row carries its parent task's id as taskId, which is the key used below to
        // attach the feed to its task.
        final String recordFeedSql = "select t.bizId, t.type as taskType, t.id as taskId, f.id as feedId, " +
                "f.updatedAt as taskDate, t.groupId, t.projectId, t.projectName, f.publisher as userName, f.audioPath, f.photoPath, f.content, f.createdAt as at " +
                "FROM NhTaskFeed f JOIN NhTask t on f.taskId = t.id WHERE t.groupId = %s ORDER BY f.updatedAt DESC, t.id DESC";

        List<ServiceDetailDTO> taskItems = getData(context
                , String.format(recordSql, groupId), ServiceDetailDTO.class);

        List<ServiceDetailDTO> taskFeedItems = getData(context, String.format(recordFeedSql, groupId), ServiceDetailDTO.class);

        List<ServiceDetailDTO> tasks = new ArrayList<>();
        tasks.addAll(taskItems);
        // Tasks are re-sorted newest first by taskDate. Every row needs a non-null taskDate, or
        // getTime throws.
        tasks = LambdaUtil.descByLong(tasks, new LambdaUtil.selector<ServiceDetailDTO, Long>() {
            @Override
            public Long toObj(ServiceDetailDTO t) {
                return t.getTaskDate().getTime();

            }
        });

        List<ServiceDetailDTO> feeds = new ArrayList<>();
        feeds.addAll(taskFeedItems);

        List<TaskDetailVO> vos = new ArrayList<>();
        int taskPos = 0;


        // taskPos counts every task, including tasks with no feed. Such a task adds no row but
        // still counts in tasks.size() for the first and last line checks.
        for (ServiceDetailDTO task : tasks) {
            List<ServiceDetailDTO> matchedItems =  LambdaUtil.filterBy(feeds, new LambdaUtil.predicater<ServiceDetailDTO>() {
                @Override
                public boolean isTrue(ServiceDetailDTO serviceDetailDTO) {
                    return serviceDetailDTO.getTaskId() == task.getTaskId();
                }
            });

            // Within a task, feeds are ordered newest first by their creation time, taken from the
            // at column.
            matchedItems = LambdaUtil.descByLong(matchedItems, new LambdaUtil.selector<ServiceDetailDTO, Long>() {
                @Override
                public Long toObj(ServiceDetailDTO t) {
                    return t.getAt().getTime();
                }
            });

            int i = 0;
            for (ServiceDetailDTO feed : matchedItems) {
                TaskDetailVO feedVO = new TaskDetailVO();

                // Example with three tasks of two feeds each: task 0's first feed hides the upline
                // and its second hides only the header. Task 1's second feed hides only the
                // header. Task 2's first feed hides the downline, and its second hides the header,
                // the upline and the downline.
                if (++i == 1) {
                    if (tasks.size() == 1) {
                        feedVO.setHideUpline(true);
                        feedVO.setHideDownline(true);
                    } else {
                        if (taskPos == 0) {
                            feedVO.setHideUpline(true);
                        } else if (taskPos == tasks.size() - 1) {
                            feedVO.setHideDownline(true);
                        }
                    }
                } else {
                    feedVO.setHideHeader(true);
                    if (taskPos == tasks.size() - 1 || tasks.size() == 1) {
                        feedVO.setHideUpline(true);
                        feedVO.setHideDownline(true);
                    }
                }

                // Header fields come from the task row and body fields from the feed row, so every
                // row of one task repeats the same header data.
                feedVO.setTaskYear(DateUitls.getYear(task.getTaskDate()));
                feedVO.setTaskType(AppConst.getTaskTypeFromDict(task.getTaskType()));
                // For NhTask rows task.getAt is createdAt, so the header shows the creation day
                // while the year comes from updatedAt.
                feedVO.setTaskDate(sdfmw.format(task.getAt()));
                feedVO.setTaskId(task.getBizId());
                feedVO.setProjectName(task.getProjectName());

                feedVO.setAt(sdfm.format(feed.getAt()));
                feedVO.setCustomerName(feed.getUserName());
                feedVO.setContent(feed.getContent());
                feedVO.setImagePath(feed.getPhotoPath());
                // Counts the ';'-separated paths. "a.jpg;b.jpg" gives 2, and "a.jpg;" gives 1
                // because String.split drops trailing empty strings.
                feedVO.setImageCount(StringUtil.isNullOrEmpty(feed.getPhotoPath()) ? 0 : feed.getPhotoPath().split(";").length);

                String audiopath = feed.getAudioPath();
                if (StringUtil.hasContent(audiopath)) {
                    feedVO.setAudioPath(audiopath);
                    // Duration is read from the file at FileUtil.getAudioDir() followed by the
                    // stored relative path, and the cast truncates it to whole seconds.
                    feedVO.setAudioDuration((int) AudioUtil.getSeconds(context, FileUtil.getAudioDir() + audiopath));
                }

                vos.add(feedVO);
            }

            taskPos++;
        }

        return vos;
    }

    /**
     * Builds the transaction demand timeline from TransRecord rows filtered by demand and/or
     * supply. When no supply is given, the demand's NhTasks and their feeds are added.
     */
    private static List<TaskDetailVO> getTransDemandVO(Context context, long demandId, long supplyId) {
        List<ServiceDetailDTO> tasks = new ArrayList<>();
        List<ServiceDetailDTO> feeds = new ArrayList<>();
        // The account title is escaped because it sits between single quotes as the userName of
        // every record row.
        final String me = escapeSqlLiteral(App.getAccountTitle());

        // Each record row serves as both task and feed, so taskId and feedId are both s.id. The
        // LEFT JOIN keeps records with no matching TransSupply and leaves their community and
        // roomNo null.
        final String recordSql = "SELECT s.bizId, s.type as taskType, s.id as taskId, s.id as feedId, s.updatedAt as taskDate, t.community, t.roomNo" +

                ", '%s' as userName, s.audioPath, s.photoPath, s.content, s.updatedAt as at " +
                "FROM TransRecord s " +
                "LEFT JOIN TransSupply t ON s.houseId = t.id %s " +
                "ORDER BY s.updatedAt DESC";

        WhereSqlBuilder builder = new WhereSqlBuilder();
        // Only ids above zero add a condition, so with both ids at zero or below neither condition
        // is added.
        builder.and(demandId > 0, "s.bizId=" + String.valueOf(demandId));
        builder.and(supplyId > 0, "s.houseId=" + String.valueOf(supplyId));

        final String nhTaskSql = "select t.bizId, t.type as taskType, t.id as taskId, 0 as feedId, " +
                " t.updatedAt as taskDate, t.projectName, t.customerName as userName, '' as audioPath, '' as photoPath, t.remark as content, t.createdAt as at " +
                " FROM NhTask t WHERE t.bizId = %s ORDER BY t.updatedAt DESC";

        final String nhFeedSql = "select t.bizId, t.type as taskType, t.id as taskId, f.id as feedId, " +
                "f.updatedAt as taskDate, t.projectName, f.publisher as userName, f.audioPath, f.photoPath, f.content, f.createdAt as at " +
                "FROM NhTaskFeed f JOIN NhTask t on f.taskId = t.id WHERE t.bizId = %s ORDER BY f.updatedAt DESC, t.id DESC";

        // The first %s takes the escaped title. The second takes the WHERE text, which lands after
        // the JOIN and before ORDER BY.
        List<ServiceDetailDTO> bizRecordItems = getData(context, String.format(recordSql, me, builder.toWhereSql()), ServiceDetailDTO.class);
        for (ServiceDetailDTO dto : bizRecordItems) {
            // Record rows have no project name column, so the displayed project name is built from
            // the house's community and room number.
            dto.setProjectName(StringUtil.concat(dto.getCommunity(), dto.getRoomNo()));
        }
        // The same record objects go into both lists so that each record is found again below as
        // its own feed.
        tasks.addAll(bizRecordItems);
        feeds.addAll(bizRecordItems);

        // NhTask entries of the demand are added only when no supply is selected
        if (supplyId <= 0) {
            // demandId is formatted straight into the t.bizId condition for both NhTask queries.
            List<ServiceDetailDTO> taskItems = getData(context, String.format(nhTaskSql, demandId), ServiceDetailDTO.class);
            tasks.addAll(taskItems);
            List<ServiceDetailDTO> taskFeedItems = getData(context, String.format(nhFeedSql, demandId), ServiceDetailDTO.class);
            feeds.addAll(taskFeedItems);
        }

        tasks = LambdaUtil.descByLong(tasks, new LambdaUtil.selector<ServiceDetailDTO, Long>() {
            @Override
            public Long toObj(ServiceDetailDTO t) {
                return t.getTaskDate().getTime();

            }
        });

        List<TaskDetailVO> vos = new ArrayList<>();
        int taskPos = 0;


        for (ServiceDetailDTO task : tasks) {
            // Records and NhTasks are numbered separately, so a feed belongs to the task only when
            // both come from the same table.
            List<ServiceDetailDTO> matchedItems =  LambdaUtil.filterBy(feeds, new LambdaUtil.predicater<ServiceDetailDTO>() {
                @Override
                public boolean isTrue(ServiceDetailDTO serviceDetailDTO) {
                    // List.contains relies on ServiceDetailDTO's equals, so the same-table test
                    // depends on how that class defines equality.
                    return serviceDetailDTO.getTaskId() == task.getTaskId()
                            && bizRecordItems.contains(serviceDetailDTO) == bizRecordItems.contains(task);
                }
            });

            matchedItems = LambdaUtil.descByLong(matchedItems, new LambdaUtil.selector<ServiceDetailDTO, Long>() {
                @Override
                public Long toObj(ServiceDetailDTO t) {
                    return t.getAt().getTime();
                }
            });

            int i = 0;
            for (ServiceDetailDTO feed : matchedItems) {
                TaskDetailVO feedVO = new TaskDetailVO();

                // Same header and line rules as in getNhTaskVO. Here tasks.size() counts records
                // and NhTasks together.
                if (++i == 1) {
                    if (tasks.size() == 1) {
                        feedVO.setHideUpline(true);
                        feedVO.setHideDownline(true);
                    } else {
                        if (taskPos == 0) {
                            feedVO.setHideUpline(true);
                        } else if (taskPos == tasks.size() - 1) {
                            feedVO.setHideDownline(true);
                        }
                    }
                } else {
                    feedVO.setHideHeader(true);
                    if (taskPos == tasks.size() - 1 || tasks.size() == 1) {
                        feedVO.setHideUpline(true);
                        feedVO.setHideDownline(true);
                    }
                }

                feedVO.setTaskYear(DateUitls.getYear(task.getTaskDate()));
                feedVO.setTaskType(AppConst.getTaskTypeFromDict(task.getTaskType()));
                feedVO.setTaskDate(sdfmw.format(task.getAt()));
                feedVO.setTaskId(task.getBizId());
                feedVO.setProjectName(task.getProjectName());

                feedVO.setAt(sdfm.format(feed.getAt()));
                feedVO.setCustomerName(feed.getUserName());
                feedVO.setContent(feed.getContent());
                feedVO.setImagePath(feed.getPhotoPath());
                feedVO.setImageCount(StringUtil.isNullOrEmpty(feed.getPhotoPath()) ? 0 : feed.getPhotoPath().split(";").length);

                String audiopath = feed.getAudioPath();
                if (StringUtil.hasContent(audiopath)) {
                    feedVO.setAudioPath(audiopath);
                    feedVO.setAudioDuration((int) AudioUtil.getSeconds(context, FileUtil.getAudioDir() + audiopath));
                }

                vos.add(feedVO);
            }

            taskPos++;
        }

        return vos;
    }

    /**
     * Lease demand timeline built from LeaseRecord rows only, with each row shown as its own task
     * and no NhTask entries.
     */
    private static List<TaskDetailVO> getLeaseDemandVO(Context context, long demandId, long supplyId) {
        final String me = escapeSqlLiteral(App.getAccountTitle());

        final String recordSql = "SELECT s.bizId, s.type as taskType, s.id as taskId, s.id as feedId, s.updatedAt as taskDate, t.community, t.roomNo" +
                ", '%s' as userName, s.audioPath, s.photoPath, s.content, s.updatedAt as at " +
                "FROM LeaseRecord s " +
                "LEFT JOIN LeaseSupply t ON s.houseId = t.id %s " +
                "ORDER BY s.updatedAt DESC";

        WhereSqlBuilder builder = new WhereSqlBuilder();
        builder.and(demandId > 0, "s.bizId=" + String.valueOf(demandId));
        builder.and(supplyId > 0, "s.houseId=" + String.valueOf(supplyId));

        List<ServiceDetailDTO> bizRecordItems = getData(context, String.format(recordSql, me, builder.toWhereSql()), ServiceDetailDTO.class);
        for (ServiceDetailDTO dto : bizRecordItems) {
            // As in the transaction demand case, the project name is built from community and room
            // number.
            dto.setProjectName(StringUtil.concat(dto.getCommunity(), dto.getRoomNo()));
        }

        return prepareVO(context, bizRecordItems);
    }

    /**
     * Lease supply timeline in which each LeaseRecord is titled by the name of the customer behind
     * its demand. The LEFT JOINs leave projectName null when the demand or customer row is absent.
     */
    private static List<TaskDetailVO> getLeaseSupplyVO(Context context, long demandId, long supplyId) {
        final String me = escapeSqlLiteral(App.getAccountTitle());
        final String recordSql = "SELECT s.bizId, s.type as taskType, s.id as taskId, s.id as feedId, s.updatedAt as taskDate, c.name as projectName" +
                ", '%s' as userName, s.audioPath, s.photoPath, s.content, s.updatedAt as at " +
                "FROM LeaseRecord s " +
                "LEFT JOIN LeaseDemand d ON s.bizId = d.id " +
                "LEFT JOIN Customer c ON c.id = d.customerId %s " +
                "ORDER BY s.updatedAt DESC";

        WhereSqlBuilder builder = new WhereSqlBuilder();
        builder.and(demandId > 0, "s.bizId=" + String.valueOf(demandId));
        builder.and(supplyId > 0, "s.houseId=" + String.valueOf(supplyId));
        List<ServiceDetailDTO> bizRecordItems = getData(context, String.format(recordSql, me, builder.toWhereSql()), ServiceDetailDTO.class);
        return prepareVO(context, bizRecordItems);
    }

    /**
     * Transaction counterpart of getLeaseSupplyVO, joining TransDemand and customer to get the
     * project name.
     */
    private static List<TaskDetailVO> getTransSupplyVO(Context context, long demandId, long supplyId) {
        final String me = escapeSqlLiteral(App.getAccountTitle());
        final String recordSql = "SELECT s.bizId, s.type as taskType, s.id as taskId, s.id as feedId, s.updatedAt as taskDate, c.name as projectName" +
                ", '%s' as userName, s.audioPath, s.photoPath, s.content, s.updatedAt as at " +
                "FROM TransRecord s " +
                "LEFT JOIN TransDemand t ON s.bizId = t.id " +
                "LEFT JOIN customer c ON t.customerId = c.id %s " +
                "ORDER BY s.updatedAt DESC";

        WhereSqlBuilder builder = new WhereSqlBuilder();
        builder.and(demandId > 0, "s.bizId=" + String.valueOf(demandId));
        builder.and(supplyId > 0, "s.houseId=" + String.valueOf(supplyId));

        List<ServiceDetailDTO> bizRecordItems = getData(context, String.format(recordSql, me, builder.toWhereSql()), ServiceDetailDTO.class);
        return prepareVO(context, bizRecordItems);
    }

    // Doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // For example, it's becomes it''s. A null passes through, and String.format then writes
        // the text null into the literal.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Turns each dto into exactly one row, using it as both task header and feed body. Input order
     * is kept, which for the callers is updatedAt descending from the query.
     */
    private static List<TaskDetailVO> prepareVO(Context context, List<ServiceDetailDTO> dtoList) {
        List<TaskDetailVO> vos = new ArrayList<>();
        int taskPos = 0;


        for (ServiceDetailDTO task : dtoList) {
            ArrayList<ServiceDetailDTO> matchedItems = new ArrayList<>();
            matchedItems.add(task);

            int i = 0;
            // With a single item the loop runs once, so every row takes the first-item branch.
            // With three rows, the first hides the upline, the middle hides nothing and the last
            // hides the downline; a lone row hides both.
            for (ServiceDetailDTO feed : matchedItems) {
                TaskDetailVO feedVO = new TaskDetailVO();

                if (++i == 1) {
                    if (dtoList.size() == 1) {
                        feedVO.setHideUpline(true);
                        feedVO.setHideDownline(true);
                    } else {
                        if (taskPos == 0) {
                            feedVO.setHideUpline(true);
                        } else if (taskPos == dtoList.size() - 1) {
                            feedVO.setHideDownline(true);
                        }
                    }
                } else {
                    feedVO.setHideHeader(true);
                    if (taskPos == dtoList.size() - 1 || dtoList.size() == 1) {
                        feedVO.setHideUpline(true);
                        feedVO.setHideDownline(true);
                    }
                }

                feedVO.setTaskYear(DateUitls.getYear(task.getTaskDate()));
                feedVO.setTaskType(AppConst.getTaskTypeFromDict(task.getTaskType()));
                feedVO.setTaskDate(sdfmw.format(task.getAt()));
                feedVO.setTaskId(task.getBizId());
                feedVO.setProjectName(task.getProjectName());

                feedVO.setAt(sdfm.format(feed.getAt()));
                feedVO.setCustomerName(feed.getUserName());
                feedVO.setContent(feed.getContent());
                feedVO.setImagePath(feed.getPhotoPath());
                feedVO.setImageCount(StringUtil.isNullOrEmpty(feed.getPhotoPath()) ? 0 : feed.getPhotoPath().split(";").length);

                String audiopath = feed.getAudioPath();
                if (StringUtil.hasContent(audiopath)) {
                    feedVO.setAudioPath(audiopath);
                    feedVO.setAudioDuration((int) AudioUtil.getSeconds(context, FileUtil.getAudioDir() + audiopath));
                }

                vos.add(feedVO);
            }

            taskPos++;
        }

        return vos;
    }

    /**
     * Finds the transaction supplies that have records under the given demand.
     */
    public static List<SupplySummary> getMatchSupplyForTransDemand(Context context, long transDemandId) {
        // houseId > 0 skips records with no house. There is no DISTINCT, so a house with several
        // records appears several times, which an IN list tolerates.
        final String sql = "SELECT houseId FROM TransRecord WHERE houseId > 0 AND bizId =" + transDemandId;
        List<Long> houseIds = findIds(context, sql);
        List<SupplySummary> transSupply;

        // Null and empty both give an empty list without calling HouseQueryModule, so no empty "IN
        // ()" clause is ever built.
        if (houseIds == null || houseIds.isEmpty()) {
            transSupply = new ArrayList<>();
        } else {
            // For example, ids 7, 9, 7 give b.id IN (7,9,7).
            String keywords = "b.id IN (" + StringUtil.join(",", houseIds) + ")";
            transSupply = HouseQueryModule.getTransSupply(context, keywords);
        }

        return transSupply;
    }

    /**
     * Reverse lookup that finds the demands sharing TransRecord rows with the supply. bizId > 0
     * drops records that have no demand.
     */
    public static List<DemandSummary> getMatchDemandForTransSupply(Context context, long transSupplyId) {
        final String sql = "SELECT bizId FROM TransRecord WHERE bizId > 0 AND houseId =" + transSupplyId;
        List<Long> demandIds = findIds(context, sql);
        List<DemandSummary> transDemand;

        if (demandIds == null || demandIds.isEmpty()) {
            transDemand = new ArrayList<>();
        } else {
            String keywords = "b.id IN (" + StringUtil.join(",", demandIds) + ")";
            transDemand = HouseQueryModule.getTransDemand(context, keywords);
        }

        return transDemand;
    }

    /**
     * Lease counterpart of getMatchSupplyForTransDemand, reading LeaseRecord.
     */
    public static List<SupplySummary> getMatchSupplyForLeaseDemand(Context context, long leaseDemandId) {
        final String sql = "SELECT houseId FROM LeaseRecord WHERE houseId > 0 AND bizId =" + leaseDemandId;
        List<Long> houseIds = findIds(context, sql);
        List<SupplySummary> leaseSupply;

        if (houseIds == null || houseIds.isEmpty()) {
            leaseSupply = new ArrayList<>();
        } else {
            String keywords = "b.id IN (" + StringUtil.join(",", houseIds) + ")";
            leaseSupply = HouseQueryModule.getLeaseSupply(context, keywords);
        }

        return leaseSupply;
    }

    /**
     * Lease counterpart of getMatchDemandForTransSupply, reading LeaseRecord.
     */
    public static List<DemandSummary> getMatchDemandForLeaseSupply(Context context, long leaseSupplyId) {
        final String sql = "SELECT bizId FROM LeaseRecord WHERE bizId > 0 AND houseId =" + leaseSupplyId;
        List<Long> demandIds = findIds(context, sql);
        List<DemandSummary> leaseDemand;

        if (demandIds == null || demandIds.isEmpty()) {
            leaseDemand = new ArrayList<>();
        } else {
            String keywords = "b.id IN (" + StringUtil.join(",", demandIds) + ")";
            leaseDemand = HouseQueryModule.getLeaseDemand(context, keywords);
        }

        return leaseDemand;
    }

    /**
     * Reads one id column as a list of Long on a fresh database handle, which is closed right
     * after the query. Callers check the result for both null and empty.
     */
    private static List<Long> findIds(Context context, String sql) {
        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        List<Long> ids = db.queryList(Long.class, sql);
        db.close();
        return ids;
    }

    /**
     * Reads positive customer ids for one bizId from the table named by type. Because type is
     * formatted into the FROM clause, it has to be a table name.
     */
    private static List<Long> findCustomsIdsBy(Context context, String type, long bizId) {
        final String recordSql = "select customerId FROM %s WHERE bizId = %s AND customerId > 0";

        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        List<Long> customerIds = db.queryList(Long.class, String.format(recordSql, type, bizId));
        db.close();
        return customerIds;
    }

    /**
     * Shared reader behind every timeline query. Null or empty SQL returns an empty list without
     * opening the database; otherwise rows are mapped onto classType by queryObjectList.
     */
    private static <T> List<T> getData(Context context, String sql, Class<T> classType) {
        List<T> list;

        if (StringUtil.isNullOrEmpty(sql)) return new ArrayList<>();
        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        list = db.queryObjectList(classType, sql);
        // The handle is closed right after reading, so each call holds its own connection for
        // exactly one query.
        db.close();

        return list;
    }


}
