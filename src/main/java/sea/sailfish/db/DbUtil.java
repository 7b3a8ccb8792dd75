/*
 * Opens a short-lived YSQLiteDatabase for each single operation and closes it before returning:
 * reads use a read-only connection, while writes get a writable one whose transaction is committed
 * or rolled back by close.
 */
package sea.sailfish.db;

import android.content.Context;

import sea.sailfish.utils.StringUtil;

public class DbUtil {
    public static <T> T get(Context context, Class<T> classType, long id) {
        T result = null;
        // An id of zero or below returns null without opening the database.
        if (id > 0) {
            YSQLiteDatabase db = new YSQLiteDatabase(context, false);
            result = db.query(classType, id);
            db.close();
        }
        return result;
    }

    public static Long getLong(Context context, String sql) {
        Long result = null;
        // A null or empty statement returns null without opening the database; getInt follows the
        // same rule.
        if (!StringUtil.isNullOrEmpty(sql)) {
            YSQLiteDatabase db = new YSQLiteDatabase(context, false);
            result = db.execScalarLong(sql);
            db.close();
        }
        return result;
    }

    public static Integer getInt(Context context, String sql) {
        Integer result = null;
        if (!StringUtil.isNullOrEmpty(sql)) {
            YSQLiteDatabase db = new YSQLiteDatabase(context, false);
            result = db.execScalarInt(sql);
            db.close();
        }
        return result;
    }

    public static <T> boolean save(Context context, T model) {
        boolean result = true;
        // A null model returns true; a failed save sets the wrapper's error flag, so the close in
        // finally rolls the transaction back instead of committing it.
        if (model != null) {
            YSQLiteDatabase db = new YSQLiteDatabase(context, true);
            try {
                result = db.save(model);
            } finally {
                db.close();
            }
        }
        return result;
    }

    public static void execSql(Context context, String sql) {
        if (!StringUtil.isNullOrEmpty(sql)) {
            YSQLiteDatabase db = new YSQLiteDatabase(context, true);
            try {
                db.execSQL(sql);
            } finally {
                db.close();
            }
        }
    }
}
