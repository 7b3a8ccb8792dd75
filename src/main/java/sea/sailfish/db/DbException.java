/*
 * Checked exception carrying only a message, raised when a database operation fails.
 */
package sea.sailfish.db;

/**
 * 数据库操作失败；YSQLiteDatabase捕获后回滚事务
 */
public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }
}
