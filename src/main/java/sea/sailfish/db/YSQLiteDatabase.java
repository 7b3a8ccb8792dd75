/*
 * Wraps one SQLite connection opened through DbOpenHelper and forwards queries and writes to
 * DbHelper. A writable wrapper begins a transaction as soon as it is built. Each method that
 * catches a DbException records it in a shared error flag instead of throwing, and returns null,
 * an empty list or false. close has to be called last: it commits the transaction only if no
 * failure was recorded, otherwise rolls it back, and then closes the connection.
 */
package sea.sailfish.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import sea.sailfish.utils.StringUtil;

public class YSQLiteDatabase {

    private static final String LOG_TAG = "DB:Y";
    private SQLiteDatabase db;
    /**
     * Once set it stays set for the life of the wrapper, so a single failed call makes close
     * discard every write made through it.
     */
    private boolean hasError = false;

    public YSQLiteDatabase(Context context) {
        getDb(context, false);
    }

    public YSQLiteDatabase(Context context, boolean isWritable) {
        getDb(context, isWritable);
    }

    private synchronized void getDb(Context context, boolean isWritable) {
        SQLiteOpenHelper helper = new DbOpenHelper(context);
        if (isWritable) {
            // The transaction begins here, so every write through this wrapper is held until
            // close.
            db = helper.getWritableDatabase();
            db.beginTransaction();
        } else {
            db = helper.getReadableDatabase();
        }
    }

    public void close() {
        // Read-only wrappers never started a transaction, so they go straight to closing the
        // connection.
        if (db.inTransaction()) {
            if (!hasError) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
        db.close();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Closes a connection still open when the wrapper is garbage collected, without ending any
        // transaction first.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Exceptions from this call are not caught and leave the error flag untouched.
     */
    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /**
     * The caller owns the returned cursor and has to close it.
     */
    public Cursor execSQL(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public String execScalarString(String sql) {
        return DbHelper.queryString(db, sql);
    }

    public Integer execScalarInt(String sql) {
        return DbHelper.queryInteger(db, sql);
    }

    public Long execScalarLong(String sql) {
        return DbHelper.queryLong(db, sql);
    }

    public BigDecimal execScalarBigDecimal(String sql) {
        return DbHelper.queryBigDecimal(db, sql);
    }

    public <T> List<T> queryList(Class<T> classType, String sql) {
        List<T> result = null;
        try {
            result = DbHelper.queryList(db, classType, sql);
        } catch (DbException e) {
            hasError = true;
            result = new ArrayList<T>();
        }
        return result;
    }

    public <T> T queryObject(Class<T> classType, String sql) {
        T result = null;
        try {
            result = DbHelper.queryObject(db, classType, sql);
        } catch (DbException e) {
            hasError = true;
        }
        return result;
    }

    public <T> T queryObject(DbCriteria<T> dbCriteria) {
        T result = null;
        try {
            result = DbHelper.queryObject(db, dbCriteria.classType, dbCriteria.Sql());
        } catch (DbException e) {
            hasError = true;
        }
        return result;
    }

    public <T> List<T> queryObjectList(Class<T> classType, String sql) {
        List<T> result = null;
        try {
            result = DbHelper.queryObjectList(db, classType, sql);
        } catch (DbException e) {
            hasError = true;
            result = new ArrayList<T>();
        }
        return result;
    }

    public <T> List<T> queryObjectList(DbCriteria<T> dbCriteria) {
        List<T> result = null;
        try {
            result = DbHelper.queryObjectList(db, dbCriteria.classType, dbCriteria.Sql());
        } catch (DbException e) {
            hasError = true;
            result = new ArrayList<T>();
        }
        return result;
    }

    public <T> DbCriteria<T> query(Class<T> classType) {
        return new DbCriteria<T>(classType, this);
    }

    public <T> T query(Class<T> classType, long id) {
        // The table name is the class's simple name and the id is appended as a number, so a class
        // Foo with id 42 runs SELECT * FROM Foo WHERE id =42; a DbException yields null.
        String sql = "SELECT * FROM " + classType.getSimpleName() + " WHERE id =" + id;
        return queryObject(classType, sql);
    }

    public <T> List<T> query(Class<T> classType, Long[] ids) {
        List<T> result = null;
        // A null or empty id array returns an empty list without touching the database; otherwise
        // the ids are joined with commas into the IN list.
        if (ids == null || ids.length == 0) {
            result = new ArrayList<T>();
        } else {
            String where = StringUtil.joinExceptNull(",", ids);
            String sql = "SELECT * FROM " + classType.getSimpleName() + " WHERE id IN (" + where + ")";
            result = queryObjectList(classType, sql);
        }
        return result;
    }

    public <T> boolean delete(T model) {
        boolean result = true;
        // A null model counts as success and sends nothing to the database.
        if (model != null) {
            try {
                DbHelper.delete(db, model);
            } catch (DbException e) {
                hasError = true;
                result = false;
            }
        }
        return result;
    }

    public <T> boolean deleteAll(List<T> models) {
        boolean result = true;
        try {
            DbHelper.deleteAll(db, models);
        } catch (DbException e) {
            hasError = true;
            result = false;
        }
        return result;
    }

    public <T> boolean update(T model) {
        boolean result = true;
        if (model != null) {
            try {
                DbHelper.update(db, model);
            } catch (DbException e) {
                hasError = true;
                result = false;
            }
        }
        return result;
    }

    public <T> boolean updateAll(List<T> models) {
        boolean result = true;
        try {
            DbHelper.updateAll(db, models);
        } catch (DbException e) {
            hasError = true;
            result = false;
        }
        return result;
    }

    public <T> boolean save(T model) {
        boolean result = true;
        try {
            // A false result that DbHelper returns without throwing leaves the error flag unset,
            // so close still commits the transaction.
            result = DbHelper.save(db, model);
        } catch (DbException e) {
            Log.e(LOG_TAG, "save failed on :" + e.getMessage());
            hasError = true;
            result = false;
        }
        return result;
    }

    public <T> boolean saveAll(List<T> models) {
        boolean result = true;
        try {
            result = DbHelper.saveAll(db, models);
        } catch (DbException e) {
            hasError = true;
            result = false;
        }
        return result;
    }

}
