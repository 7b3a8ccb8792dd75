/*
 * Builds the searchable customer summary lists for trade and lease demands and supplies. Each
 * public getter formats several SQL templates: the entity rows themselves plus the rows that point
 * at them, such as records, task feeds and tasks. Each template gets the same optional customer
 * filter from getnCustomerQuerySql. getData runs all of them against one database handle and
 * concatenates the rows. newestPerIdNewestFirst then collapses the rows to one per entity id and
 * orders them by most recent update.
 */
package sea.sailfish.module.house;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.utils.LambdaUtil;
import sea.sailfish.utils.StringUtil;

public class HouseQueryModule {

    /**
     * Returns the filter text substituted into a template's %s, prefixed by logicExp, which is
     * "WHERE" or "AND" depending on whether the template already has a WHERE clause. An empty or
     * null query yields "", so the template runs unfiltered.
     */
    private static String getnCustomerQuerySql(String logicExp, String queryString) {
        String bizQuerySql = "";
        if (StringUtil.isNullOrEmpty(queryString)) {

        } else if (queryString.contains(" ")) {
            bizQuerySql = logicExp + " " + queryString;
        } else {
            // A single word becomes a contains-match on the name and on all three phone columns,
            // with single quotes stripped so the word cannot end the SQL literal. For example,
            // "O'Li" gives keyword "%OLi%" and the text " WHERE (c.name LIKE '%OLi%' OR c.phoneA
            // LIKE '%OLi%' OR ...)".
            String keyword = "%" + queryString.replace("'", "") + "%";
            String bizQuerySqlFormat = " %s (c.name LIKE '%s' OR c.phoneA LIKE '%s' OR c.phoneB LIKE '%s' OR c.phoneC LIKE '%s')";
            bizQuerySql = String.format(bizQuerySqlFormat, logicExp, keyword, keyword, keyword, keyword);
        }
        return bizQuerySql;
    }

    /**
     * Each of the four selects aliases its remark and updatedAt columns identically and carries
     * the demand id as b.id, so the rows map onto DemandSummary and group by demand. A demand
     * therefore appears once, showing whichever of its own row, its latest record, feed or task
     * was touched last.
     */
    public static List<DemandSummary> getTransDemand(Context context, String queryString) {
        String bizQuerySqlFormat = "SELECT b.id, b.roomType, b.areaMin, b.areaMax, b.totalPriceMin, b.totalPriceMax," +
                " b.unitPriceMin, b.unitPriceMax, b.customerId, c.name as customerName, c.phoneA, c.phoneB, c.phoneC, b.remark, b.updatedAt as updatedAt" +
                " FROM TransDemand b LEFT JOIN Customer c on b.customerId = c.id %s ORDER BY b.updatedAt DESC";

        String bizRecordQuerySqlFormat = "SELECT b.id, b.roomType, b.areaMin, b.areaMax, b.totalPriceMin, b.totalPriceMax," +
                " b.unitPriceMin, b.unitPriceMax, b.customerId, c.name as customerName, c.phoneA, c.phoneB, c.phoneC, s.content as remark, s.updatedAt as updatedAt," +
                " s.audioPath, s.photoPath FROM TransRecord s JOIN TransDemand b ON s.bizId = b.id" +
                " LEFT JOIN Customer c on b.customerId = c.id %s ORDER BY s.updatedAt DESC";

        // The subquery keeps only the feed with the highest id in each groupId. Because this
        // template already has a WHERE clause, the customer filter is joined with "AND".
        String feedQuerySqlFormat = "select b.id, b.roomType, b.areaMin, b.areaMax, b.totalPriceMin, b.totalPriceMax, " +
                "b.unitPriceMin, b.unitPriceMax, b.customerId, c.name as customerName, c.phoneA, c.phoneB, c.phoneC, f.content as remark, f.audioPath, f.photoPath, f.updatedAt as updatedAt FROM NhTaskFeed f " +
                "LEFT JOIN NhTask t on f.taskId = t.id " +
                "LEFT JOIN TransDemand b on t.bizId = b.id " +
                "LEFT JOIN Customer c on b.customerId = c.id  " +
                "WHERE f.id in (select max(id) from NhTaskFeed GROUP BY groupId) %s ORDER BY f.updatedAt DESC";

        // As with feeds, only the highest-id task per groupId is considered, and the filter is
        // appended with "AND".
        String taskQuerySqlFormat = "select b.id, b.roomType, b.areaMin, b.areaMax, b.totalPriceMin, b.totalPriceMax, " +
                "b.unitPriceMin, b.unitPriceMax, b.customerId, c.name as customerName, c.phoneA, c.phoneB, c.phoneC, t.remark as remark, t.type, t.status, t.projectName, t.updatedAt as updatedAt FROM NhTask t " +
                "LEFT JOIN TransDemand b on t.bizId = b.id " +
                "LEFT JOIN Customer c on b.customerId = c.id " +
                "WHERE t.id in (select max(id) from NhTask GROUP BY groupId) %s ORDER BY t.updatedAt DESC";

        ArrayList<String> sqls = new ArrayList<String>();
        sqls.add(String.format(bizQuerySqlFormat, getnCustomerQuerySql("WHERE", queryString)));
        sqls.add(String.format(bizRecordQuerySqlFormat, getnCustomerQuerySql("WHERE", queryString)));
        sqls.add(String.format(feedQuerySqlFormat, getnCustomerQuerySql("AND", queryString)));
        sqls.add(String.format(taskQuerySqlFormat, getnCustomerQuerySql("AND", queryString)));

        List<DemandSummary> summaryList = getData(context, sqls, DemandSummary.class);

        // Example: demand 7 updated at 100 and a record on demand 7 at 250 both come back with id
        // 7. Only the record row survives, so its content is shown as the remark and its time
        // decides the position.
        return newestPerIdNewestFirst(summaryList);
    }

    public static List<SupplySummary> getTransSupply(Context context, String queryString) {
        // The empty audioPath and PhotoPath columns give the plain supply rows the same columns as
        // the record rows below.
        String bizQuerySqlFormat = "SELECT b.id, b.community,b.roomNo, b.roomType, b.area, b.decoration," +
                " b.salesMinPrice, b.salesPrice, b.hasKey, b.oneAgent, b.customerId, c.name as customerName, c.phoneA, c.phoneB, c.phoneC," +
                " b.remark, b.updatedAt as updatedAt, '' as audioPath, '' as PhotoPath FROM TransSupply b " +
                "LEFT JOIN Customer c on b.customerId = c.id %s ORDER BY b.updatedAt DESC";

        String bizRecordQuerySqlFormat = "SELECT b.id, b.community, b.roomNo,  b.roomType, b.area, b.decoration," +
                " b.salesMinPrice, b.salesPrice, b.hasKey, b.oneAgent, b.customerId, c.name as customerName, c.phoneA, c.phoneB, c.phoneC, s.content as remark, s.updatedAt as updatedAt," +
                " s.audioPath, s.photoPath FROM TransRecord s JOIN TransSupply b ON s.houseId = b.id " +
                "LEFT JOIN Customer c on b.customerId = c.id %s ORDER BY s.updatedAt DESC";

        ArrayList<String> sqls = new ArrayList<>();
        sqls.add(String.format(bizQuerySqlFormat, getnCustomerQuerySql(" WHERE", queryString)));
        sqls.add(String.format(bizRecordQuerySqlFormat, getnCustomerQuerySql(" WHERE", queryString)));
        List<SupplySummary> summaryList = getData(context, sqls, SupplySummary.class);

        return newestPerIdNewestFirst(summaryList);
    }

    public static List<DemandSummary> getLeaseDemand(Context context, String queryString) {
        String bizQuerySqlFormat = "SELECT b.id, b.roomType, b.areaMin, b.areaMax, b.totalPriceMin, b.totalPriceMax," +
                " b.unitPriceMin, b.unitPriceMax, b.customerId, c.name as customerName, c.phoneA, c.phoneB, c.phoneC,  b.remark, b.updatedAt as updatedAt" +
                " FROM LeaseDemand b " +
                "LEFT JOIN Customer c on b.customerId = c.id %s ORDER BY b.updatedAt DESC";

        String bizRecordQuerySqlFormat = "SELECT b.id, b.roomType, b.areaMin, b.areaMax, b.totalPriceMin, b.totalPriceMax," +
                " b.unitPriceMin, b.unitPriceMax, b.customerId, c.name as customerName, c.phoneA, c.phoneB, c.phoneC, s.content as remark, s.updatedAt as updatedAt," +
                " s.audioPath, s.photoPath FROM LeaseRecord s JOIN LeaseDemand b ON s.bizId = b.id " +
                "LEFT JOIN Customer c on b.customerId = c.id %s ORDER BY s.updatedAt DESC";

        ArrayList<String> sqls = new ArrayList<>();
        sqls.add(String.format(bizQuerySqlFormat, getnCustomerQuerySql("WHERE", queryString)));
        sqls.add(String.format(bizRecordQuerySqlFormat, getnCustomerQuerySql("WHERE", queryString)));
        List<DemandSummary> summaryList = getData(context, sqls, DemandSummary.class);

        return newestPerIdNewestFirst(summaryList);
    }

    public static List<SupplySummary> getLeaseSupply(Context context, String queryString) {
        String bizQuerySqlFormat = "SELECT b.id, b.community,b.roomNo, b.roomType, b.area, b.decoration," +
                " b.salesMinPrice, b.salesPrice, b.hasKey, b.oneAgent, b.customerId, c.name as customerName, c.phoneA, c.phoneB, c.phoneC," +
                " b.remark, b.updatedAt as updatedAt,'' as audioPath, '' as PhotoPath FROM LeaseSupply b " +
                "LEFT JOIN Customer c on b.customerId = c.id %s ORDER BY b.updatedAt DESC";

        String bizRecordQuerySqlFormat = "SELECT b.id, b.community,b.roomNo, b.roomType, b.area, b.decoration," +
                " b.salesMinPrice, b.salesPrice, b.hasKey, b.oneAgent, b.customerId, c.name as customerName, c.phoneA, c.phoneB, c.phoneC, s.content as remark, s.updatedAt as updatedAt," +
                " s.audioPath, s.photoPath FROM LeaseRecord s JOIN LeaseSupply b ON s.houseId = b.id " +
                "LEFT JOIN Customer c on b.customerId = c.id %s ORDER BY s.updatedAt DESC";

        ArrayList<String> sqls = new ArrayList<>();
        sqls.add(String.format(bizQuerySqlFormat, getnCustomerQuerySql("WHERE", queryString)));
        sqls.add(String.format(bizRecordQuerySqlFormat, getnCustomerQuerySql("WHERE", queryString)));
        List<SupplySummary> summaryList = getData(context, sqls, SupplySummary.class);

        return newestPerIdNewestFirst(summaryList);
    }

    /**
     * Runs every non-empty SQL string in list order on a single database handle and appends all
     * mapped rows into one list. The handle is closed only after the last query.
     */
    private static <T> List<T> getData(Context context, List<String> sqls, Class<T> classType) {
        List<T> summaryList = new ArrayList<T>();
        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        for (String sql : sqls) {
            if (StringUtil.isNullOrEmpty(sql)) {
                continue;
            }
            summaryList.addAll(db.queryObjectList(classType, sql));
        }
        db.close();
        return summaryList;
    }

    /**
     * Groups the rows by getId and keeps, for each id, the row with the latest updatedAt. It then
     * sorts by customer name and finally by updatedAt descending. Every row must have a non-null
     * updatedAt, because getTime is called on it.
     */
    private static <T extends ICustomerSummary> List<T> newestPerIdNewestFirst(List<T> summaryList) {
        List<T> maxUpdatedAtList = LambdaUtil.filterByGroup(summaryList, new LambdaUtil.selector<T, Long>() {
            @Override
            public Long toObj(T item) {
                return item.getId();
            }
        }, new LambdaUtil.aggregater<T, T>() {
            @Override
            public T toObj(T currentValue, T item) {
                long curTs = currentValue.getUpdatedAt().getTime();
                long itemTs = item.getUpdatedAt().getTime();
                // On equal timestamps the later row in the list wins, because the comparison is
                // strict.
                return itemTs < curTs ? currentValue : item;
            }
        });

        List<T> byNameList = LambdaUtil.ascByString(maxUpdatedAtList, new LambdaUtil.selector<T, String>() {
            @Override
            public String toObj(T item) {
                // Appending "" turns a missing customer name into the text "null", so the string
                // sort never receives null.
                return item.getCustomerName() + "";
            }
        });
        // The name sort runs first. Rows with equal timestamps end up in name order only if
        // descByLong keeps the order of equal keys.
        return LambdaUtil.descByLong(byNameList, new LambdaUtil.selector<T, Long>() {
            @Override
            public Long toObj(T item) {
                return item.getUpdatedAt().getTime();
            }
        });
    }
}
