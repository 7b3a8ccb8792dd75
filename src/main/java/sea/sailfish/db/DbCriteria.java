/*
 * Builds a SELECT or DELETE statement for the table named after the class's simple name through
 * chained calls that each return the same object, and can then run it on the held YSQLiteDatabase.
 * where, and and or grow a single current condition string and keep every intermediate version in
 * a history list, so whereBack can step back. Columns, ordering, grouping, distinct, limit and
 * offset are stored separately and only put together when Sql() or delete() is called. Every run
 * method rebuilds the text with Sql() at call time, so builder calls made later change what a
 * reused criteria executes.
 */
package sea.sailfish.db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DbCriteria<T> {
    /**
     * History of condition versions, oldest first; once any condition is set, the last entry
     * always equals lastWhereSql.
     */
    private List<String> whereSqls;
    /**
     * Current full condition; null means no WHERE clause is written.
     */
    private String lastWhereSql = null;
    private List<String> orderSqls;
    private boolean isDistinct;
    private String groupBy;
    private List<String> cols;
    /**
     * Zero or negative means no LIMIT; offset is only written when limit is positive.
     */
    private int limit;
    private int offset;
    public final Class<T> classType;
    /**
     * Null when built with the one-argument constructor, and the run and delete methods
     * dereference it, so those need the two-argument constructor.
     */
    private YSQLiteDatabase db;

    public DbCriteria(Class<T> classType) {
        whereSqls = new ArrayList<>();
        orderSqls = new ArrayList<>();
        cols = new ArrayList<>();
        this.classType = classType;
    }

    public DbCriteria(Class<T> classType, YSQLiteDatabase db) {
        whereSqls = new ArrayList<>();
        orderSqls = new ArrayList<>();
        cols = new ArrayList<>();
        this.classType = classType;
        this.db = db;
    }

    /**
     * Blank and repeated column names are ignored; an empty list yields SELECT *.
     */
    public DbCriteria<T> select(String col) {
        if (col != null && col.length() != 0)
            if (!cols.contains(col))
                cols.add(col);
        return this;
    }

    public DbCriteria<T> selectAll() {
        cols.clear();
        return this;
    }

    /**
     * Starts a new condition: all earlier history is dropped, and the text is stored without extra
     * parentheses.
     */
    public DbCriteria<T> where(String sql) {
        if (lastWhereSql != null)
            whereSqls.clear();
        lastWhereSql = sql;
        whereSqls.add(sql);
        return this;
    }

    /**
     * 回退where条件
     *
     * @param step 回退步长
     */
    public DbCriteria<T> whereBack(int step) {
        // Each step removes the newest version and makes the one before it current; the first
        // version is never removed, so where("a").and("b").whereBack(5) ends with condition a.
        for (int i = 0; i < step; ++i) {
            int lastPos = whereSqls.size() - 1;
            if (lastPos > 0) {
                whereSqls.remove(lastPos);
                lastWhereSql = whereSqls.get(lastPos - 1);
            }
        }
        return this;
    }

    public DbCriteria<T> and(String... sqlParts) {
        // Parts passed together are OR-ed into one group, which is then AND-ed onto the current
        // condition; after where("a"), and("x","y") gives (a) AND (((x) OR (y))).
        String sql = joinSql(" OR ", sqlParts);
        if (lastWhereSql == null)
            lastWhereSql = sql;
        else
            lastWhereSql = String.format("(%s) AND (%s)", lastWhereSql, sql);
        whereSqls.add(lastWhereSql);
        return this;
    }

    public DbCriteria<T> or(String... sqlParts) {
        // Mirrors and: the parts are AND-ed together and the group is OR-ed onto the current
        // condition.
        String sql = joinSql(" AND ", sqlParts);
        if (lastWhereSql == null)
            lastWhereSql = sql;
        else
            lastWhereSql = String.format("(%s) OR (%s)", lastWhereSql, sql);
        whereSqls.add(lastWhereSql);
        return this;
    }

    /**
     * Sort terms are written in call order and cannot be removed afterwards.
     */
    public DbCriteria<T> ascBy(String field) {
        orderSqls.add(field + " asc");
        return this;
    }

    public DbCriteria<T> descBy(String field) {
        orderSqls.add(field + " desc");
        return this;
    }

    /**
     * 去除重复
     */
    public DbCriteria<T> distinct() {
        isDistinct = true;
        return this;
    }

    public DbCriteria<T> groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    /**
     * 限制查询数量
     */
    public DbCriteria<T> limit(int value) {
        limit = value;
        return this;
    }

    /**
     * 查询游标
     */
    public DbCriteria<T> offset(int value) {
        offset = value;
        return this;
    }

    /**
     * 获取SQL语句
     */
    public String Sql() {
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT");
        if (isDistinct)
            sqlBuilder.append(" DISTINCT");

        if (cols.size() == 0)
            sqlBuilder.append(" *");
        else {
            sqlBuilder.append(" ");
            sqlBuilder.append(joinString(",", cols));
        }

        sqlBuilder.append(" FROM ");
        // The table name is the class's simple name, so the table must be named like the class.
        sqlBuilder.append(classType.getSimpleName());

        if (lastWhereSql != null) {
            sqlBuilder.append(" WHERE ");
            sqlBuilder.append(lastWhereSql);
        }

        if (groupBy != null) {
            sqlBuilder.append(" GROUP BY ");
            sqlBuilder.append(groupBy);
        }

        if (orderSqls.size() > 0) {
            sqlBuilder.append(" ORDER BY ");
            sqlBuilder.append(joinString(",", orderSqls));
        }

        // Uses SQLite's LIMIT offset,count form, so limit(10).offset(20) gives LIMIT 20,10.
        if (limit > 0) {
            if (offset > 0) {
                sqlBuilder.append(" LIMIT ");
                sqlBuilder.append(offset);
                sqlBuilder.append(",");
                sqlBuilder.append(limit);
            } else {
                sqlBuilder.append(" LIMIT ");
                sqlBuilder.append(limit);
            }
        }

        return sqlBuilder.toString();
    }

    /**
     * 获取int数据
     */
    public Integer asInteger() {
        // The scalar getters hand the complete SELECT text to the matching execScalar method of
        // db.
        return db.execScalarInt(this.Sql());
    }

    /**
     * 获取long数据
     */
    public Long asLong() {
        return db.execScalarLong(this.Sql());
    }

    /**
     * 获取str数据
     */
    public String asString() {
        return db.execScalarString(this.Sql());

    }

    /**
     * 获取金额数据
     */
    public BigDecimal asBigDecimal() {
        return db.execScalarBigDecimal(this.Sql());
    }

    /**
     * 获取列表数据
     */
    public <T1> List<T1> toList(Class<T1> classType) {
        return db.queryList(classType, this.Sql());
    }

    /**
     * 获取对象
     */
    public T toObject() {
        // This sets limit to 1 on the object itself, so later Sql() or list calls on the same
        // criteria also return at most one row.
        this.limit(1);
        return db.queryObject(this.classType, this.Sql());
    }

    /**
     * 获取对象列表
     */
    public List<T> toObjectList() {
        return db.queryObjectList(this.classType, this.Sql());
    }

    /**
     * 删除
     */
    public void delete() {
        // Only the table and current condition are used; columns, order, grouping and limit are
        // ignored, and with no condition every row is deleted.
        StringBuilder deleteSqlBuilder = new StringBuilder();
        deleteSqlBuilder.append("DELETE FROM ");
        deleteSqlBuilder.append(classType.getSimpleName());
        if (lastWhereSql != null) {
            deleteSqlBuilder.append(" WHERE ");
            deleteSqlBuilder.append(lastWhereSql);
        }
        db.execSQL(deleteSqlBuilder.toString());
    }

    /**
     * The If and Unless variants apply and or or only when the flag is true or false respectively;
     * otherwise the history is left untouched.
     */
    public DbCriteria<T> andIf(boolean conditon, String... sqlParts) {
        if (conditon)
            and(sqlParts);
        return this;
    }

    public DbCriteria<T> orIf(boolean conditon, String... sqlParts) {
        if (conditon)
            or(sqlParts);
        return this;
    }

    public DbCriteria<T> andUnless(boolean conditon, String... sqlParts) {
        if (!conditon)
            and(sqlParts);
        return this;
    }

    public DbCriteria<T> orUnless(boolean conditon, String... sqlParts) {
        if (!conditon)
            or(sqlParts);
        return this;
    }

    //==============================private methods ==============================//

    private static String joinString(String join, List<String> parts) {
        StringBuilder builder = new StringBuilder();
        String prefix = "";
        for (String part : parts) {
            builder.append(prefix);
            prefix = join;
            builder.append(part);
        }
        return builder.toString();
    }

    private static String joinSql(String join, String... sqls) {
        StringBuilder builder = new StringBuilder();
        String prefix = "";
        // Several parts get an extra outer pair of parentheses and each part gets its own, so a
        // single part x gives (x) and parts x, y give ((x) OR (y)).
        if (sqls.length > 1)
            builder.append("(");
        for (String sql : sqls) {
            builder.append(prefix);
            prefix = join;
            builder.append("(");
            builder.append(sql);
            builder.append(")");
        }
        if (sqls.length > 1)
            builder.append(")");
        return builder.toString();
    }
}
