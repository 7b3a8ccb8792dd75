/*
 * Builds a SQL condition one clause at a time, folding each new clause into the text built so far
 * so that it is evaluated strictly left to right.
 */
package sea.sailfish.db;

import java.util.ArrayList;
import java.util.List;

import sea.sailfish.utils.StringUtil;

public class WhereSqlBuilder {
    private List<String> sqls = new ArrayList<String>();
    private String lastSql = "";

    public void and(String sql) {
        append("AND", sql);
    }

    public void or(String sql) {
        append("OR", sql);
    }

    public void and(boolean condition, String sql) {
        if (condition)
            append("AND", sql);
    }

    public void or(boolean condition, String sql) {
        if (condition)
            append("OR", sql);
    }

    /**
     * Null or empty clauses are skipped and the first clause drops its operator; after that the
     * text so far is parenthesized, so and(a=1), or(b=2), and(c=3) give ((a=1) OR (b=2)) AND
     * (c=3).
     */
    private void append(String op, String sql) {
        if (!StringUtil.isNullOrEmpty(sql)) {
            if (StringUtil.isNullOrEmpty(lastSql))
                lastSql = sql;
            else
                lastSql = "(" + lastSql + ") " + op + " (" + sql + ")";
        }
    }

    public String toWhereSql() {
        // The surrounding spaces let the result be appended straight after a table name; with no
        // clauses it is empty and the query has no filter.
        return StringUtil.isNullOrEmpty(lastSql) ? "" : " WHERE " + lastSql + " ";
    }

    public String toSql() {
        return lastSql;
    }
}
