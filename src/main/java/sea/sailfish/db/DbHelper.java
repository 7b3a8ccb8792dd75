/*
 * Static helpers that map SQLite rows to plain objects and back by reflection. The table name is
 * the object's simple class name, and each column is matched to a declared field of the same name.
 * Read methods run raw SQL and walk the Cursor, either taking the first column of each row or
 * creating an instance through its no-argument constructor and filling every mapped field through
 * setFieldValue. Write methods build INSERT or DELETE statements from the same mapped fields, and
 * an update is a delete by id followed by an insert. isFieldMapToDb decides which fields take part
 * in both directions, and reflection failures are logged and rethrown as DbException.
 */
package sea.sailfish.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.StringUtil;

public final class DbHelper {

    private static final String LOG_TAG = "DB:H";

    /**
     * 获取Int数据
     */
    public static Integer queryInteger(SQLiteDatabase db, String sql) {
        // Returns null when the query yields no rows; only the first column of the first row is
        // read, and any further rows are ignored.
        Cursor cursor = db.rawQuery(sql, new String[]{});
        Integer result = null;
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * 获取Long数据
     */
    public static Long queryLong(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, new String[]{});
        Long result = null;
        if (cursor.moveToNext()) {
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    /**
     * 获取String数据
     */
    public static String queryString(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, new String[]{});
        String result = null;
        if (cursor.moveToNext()) {
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * 获取金额数据
     */
    public static BigDecimal queryBigDecimal(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, new String[]{});
        BigDecimal result = null;
        if (cursor.moveToNext()) {
            // The value is read as text and parsed, so the stored decimal string is kept exactly;
            // a null or empty value gives null rather than zero.
            String value = cursor.getString(0);
            if (!StringUtil.isNullOrEmpty(value))
                result = new BigDecimal(value);
        }
        cursor.close();
        return result;
    }

    /**
     * 获取数据列表
     */
    public static <T> List<T> queryList(SQLiteDatabase db, Class<T> type, String sql) throws DbException {
        Cursor cursor = db.rawQuery(sql, new String[]{});
        List<T> resultList = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Each row contributes its first column, converted by getFirstColumnValue, so the
            // select has to put the wanted value first.
            T result = getFirstColumnValue(type, cursor);
            resultList.add(result);
        }
        cursor.close();
        return resultList;
    }

    /**
     * 查询单个对象
     */
    public static <T> T queryObject(SQLiteDatabase db, Class<T> type, String sql) throws DbException {
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{});
            // Only fields declared on the class itself are filled; inherited fields are not.
            Field[] fields = type.getDeclaredFields();
            T result = null;
            if (cursor.moveToNext()) {
                // newInstance needs an accessible no-argument constructor; when that fails, the
                // exception is logged and wrapped as DbException.
                result = type.newInstance();
                for (Field field : fields)
                    if (isFieldMapToDb(field))
                        setFieldValue(field, result, cursor);
            }
            cursor.close();
            return result;
        } catch (IllegalAccessException ex) {
            Log.e(LOG_TAG, String.format("set field value failed: %s", ex.getMessage()));
            throw new DbException("query object failed");
        } catch (InstantiationException ex) {
            Log.e(LOG_TAG, String.format("make instance failed: %s", ex.getMessage()));
            throw new DbException("query object failed");
        }
    }

    /**
     * 查询对象列表
     */
    public static <T> List<T> queryObjectList(SQLiteDatabase db, Class<T> type, String sql) throws DbException {
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{});
            Field[] fields = type.getDeclaredFields();
            List<T> resultList = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Creates a fresh instance per row and fills it the same way as queryObject; the
                // fields array is looked up once and reused for every row.
                T result = type.newInstance();
                for (Field field : fields)
                    if (isFieldMapToDb(field))
                        setFieldValue(field, result, cursor);
                resultList.add(result);
            }
            cursor.close();
            return resultList;
        } catch (IllegalAccessException ex) {
            Log.e(LOG_TAG, String.format("set field value failed: %s", ex.getMessage()));
            throw new DbException("query object list failed");
        } catch (InstantiationException ex) {
            Log.e(LOG_TAG, String.format("make instance failed: %s", ex.getMessage()));
            throw new DbException("query object list failed");
        }
    }

    /**
     * 删除对象
     */
    public static <T> void delete(SQLiteDatabase db, T model) throws DbException {
        if (model == null)
            return;
        try {
            // The class must declare a field literally named id; its value is bound as a
            // parameter, and a null model is ignored.
            Field field = model.getClass().getDeclaredField("id");
            field.setAccessible(true);
            Object id = field.get(model);
            String sql = "DELETE FROM " + model.getClass().getSimpleName() + " WHERE id = ?";
            db.execSQL(sql, new Object[]{id});
        } catch (IllegalAccessException ex) {
            Log.e(LOG_TAG, String.format("get field value failed: %s", ex.getMessage()));
            throw new DbException("query object list failed");
        } catch (NoSuchFieldException ex) {
            Log.e(LOG_TAG, String.format("get field failed: %s", ex.getMessage()));
            throw new DbException("query object list failed");
        }
    }

    /**
     * 批量删除对象
     */
    public static <T> void deleteAll(SQLiteDatabase db, List<T> models) throws DbException {
        if (models == null || models.size() == 0)
            return;

        try {
            // The id field and table name come from the first element, so all elements are read as
            // that one class.
            Field idField = models.get(0).getClass().getDeclaredField("id");
            idField.setAccessible(true);
            List<Object> objects = new ArrayList<>();
            for (T model : models)
                objects.add(idField.get(model));
            // The ids are joined with commas by StringUtil.joinExceptNull and written into the SQL
            // text, rather than bound as parameters.
            String idString = StringUtil.joinExceptNull(",", objects);
            String sql = "DELETE FROM " + models.get(0).getClass().getSimpleName() + " WHERE id IN (" + idString + ")";
            db.execSQL(sql);
        } catch (IllegalAccessException ex) {
            Log.e(LOG_TAG, String.format("get field value failed: %s", ex.getMessage()));
            throw new DbException("query object list failed");
        } catch (NoSuchFieldException ex) {
            Log.e(LOG_TAG, String.format("get field failed: %s", ex.getMessage()));
            throw new DbException("query object list failed");
        }
    }

    /**
     * 保存对象
     */
    public static <T> boolean save(SQLiteDatabase db, T model) throws DbException {
        // Wraps one model in a list so that the same statement building serves both single and
        // batch saves.
        List<T> list = new ArrayList<>();
        list.add(model);
        return saveAll(db, list);
    }

    /**
     * 保存对象列表
     */
    public static <T> boolean saveAll(SQLiteDatabase db, List<T> models) throws DbException {
        // A null or empty list counts as success. Any failure surfaces as DbException instead of a
        // false result, so true is the only value ever returned.
        if (models == null || models.size() == 0)
            return true;

        try {
            // Columns come from the first model's class, and every mapped field is inserted,
            // including id, so the table needs a column for each such field.
            Class type = models.get(0).getClass();
            String className = type.getSimpleName();

            List<String> fieldNames = new ArrayList<>();
            Field[] fields = type.getDeclaredFields();
            for (Field field : fields)
                if (isFieldMapToDb(field)) {
                    field.setAccessible(true);
                    fieldNames.add(field.getName());
                }
            //创建SQL语句
            StringBuilder sqlBuilder = new StringBuilder();
            // For a class Customer with mapped fields id and name, in getDeclaredFields order,
            // this yields INSERT INTO Customer(id,name) VALUES(?,?).
            sqlBuilder.append("INSERT INTO "); //创建保存sql
            sqlBuilder.append(className);
            String prefix = "";
            sqlBuilder.append("("); //创建对象属性sql
            for (String fieldName : fieldNames) {
                sqlBuilder.append(prefix);
                sqlBuilder.append(fieldName);
                prefix = ",";
            }
            sqlBuilder.append(")");
            sqlBuilder.append(" VALUES("); //创建对象属性值sql
            prefix = "";
            for (int i = 0; i < fieldNames.size(); i++) {
                sqlBuilder.append(prefix);
                sqlBuilder.append("?");
                prefix = ",";
            }
            sqlBuilder.append(")");
            String sql = sqlBuilder.toString();
            //插入数据
            for (T model : models) {
                // Each model gets its own execSQL call, with values bound in the same order as
                // fieldNames.
                List<Object> values = new ArrayList<>();
                for (String fieldName : fieldNames) {
                    Field field = type.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    // Dates are converted with DateUitls.date2Str, while reading parses yyyy-MM-dd
                    // HH:mm:ss text, so the two formats have to agree.
                    if (field.getType().equals(Date.class)) {
                        Date v = (Date) field.get(model);
                        values.add(DateUitls.date2Str(v));
                    } else if (field.getType().equals(BigDecimal.class)) {
                        Object v = field.get(model);
                        // A null amount is stored as an empty string, which queryBigDecimal and
                        // setFieldValue read back as null.
                        if (v == null || "".equals(v))
                            v = "";
                        values.add(v);
                    } else
                        values.add(field.get(model));
                }
                db.execSQL(sql, values.toArray());
            }
        } catch (NoSuchFieldException ex) {
            Log.e(LOG_TAG, String.format("get field failed: %s", ex.getMessage()));
            throw new DbException("save failed");
        } catch (IllegalAccessException ex) {
            Log.e(LOG_TAG, String.format("get field value failed: %s", ex.getMessage()));
            throw new DbException("save failed");
        }
        return true;
    }

    /**
     * 修改对象->采用删除后添加的方式
     */
    public static <T> void update(SQLiteDatabase db, T model) throws DbException {
        if (model == null)
            return;
        // The delete must come first: the insert reuses the same id, which would clash with the
        // existing row in tables keyed on id.
        delete(db, model);
        save(db, model);
    }

    /**
     * 修改对象列表-> 采用删除后添加的方式
     */
    public static <T> void updateAll(SQLiteDatabase db, List<T> models) throws DbException {
        if (models == null || models.size() == 0)
            return;
        // Each model is replaced on its own, with one delete and one insert per element.
        for (T model : models) {
            delete(db, model);
            save(db, model);
        }
    }


    //==============================private methods ==============================//

    private static void setFieldValue(Field field, Object instance, Cursor cursor) throws IllegalAccessException, DbException {
        // Matching is by column name in the result. A field with no such column keeps its default
        // value and only a warning is logged, so a narrow select leaves the other fields unset.
        int colIndex = cursor.getColumnIndex(field.getName());
        if (colIndex < 0)
            Log.w(LOG_TAG, String.format("field %s of type %s not exists on table", field.getName(), field.getDeclaringClass().getSimpleName()));
        else {
            field.setAccessible(true);
            // Only these exact types are handled. Boxed Integer, Long and Boolean fields, and any
            // other type, reach the last branch and throw DbException, which aborts the whole
            // query.
            Type type = field.getGenericType();
            if (type.equals(String.class)) {
                String value = cursor.getString(colIndex);
                field.set(instance, value);
            } else if (type.equals(BigDecimal.class)) {
                String obj = cursor.getString(colIndex);
                if (StringUtil.isNullOrEmpty(obj))
                    field.set(instance, null);
                else {
                    BigDecimal value = new BigDecimal(obj);
                    field.set(instance, value);
                }
            } else if (type.equals(int.class)) {
                int value = cursor.getInt(colIndex);
                field.set(instance, value);
            } else if (type.equals(long.class)) {
                long value = cursor.getLong(colIndex);
                field.set(instance, value);
            } else if (type.equals(Date.class)) {
                String value = cursor.getString(colIndex);
                // A value that fails to parse is logged and leaves the field at its default,
                // instead of failing the query.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sdf.parse(value);
                    field.set(instance, date);
                } catch (Exception e) {
                    Log.e(LOG_TAG, String.format("date format transform failed : %s", e.getMessage()));
                }
            } else if (type.equals(boolean.class)) {
                // Booleans are stored as integers: any positive value is true, and zero or
                // negative is false.
                int value = cursor.getInt(colIndex);
                field.set(instance, value > 0);
            } else {
                Log.w(LOG_TAG, "not supported data type: " + type.getClass().getSimpleName());
                throw new DbException("not supported data type");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T getFirstColumnValue(Class<T> type, Cursor cursor) throws DbException {
        // Always column 0, so the wanted value must be the first selected column.
        int colIndex = 0;
        T result;

        // Primitive and boxed int, long and boolean are all accepted and returned boxed.
        // BigDecimal goes through getDouble, so unlike queryBigDecimal, digits beyond double
        // precision are lost.
        if (type.equals(String.class))
            result = (T) cursor.getString(colIndex);
        else if (type.equals(BigDecimal.class))
            result = (T) BigDecimal.valueOf(cursor.getDouble(colIndex));
        else if (type.equals(int.class))
            result = (T) (Integer) cursor.getInt(colIndex);
        else if (type.equals(long.class))
            result = (T) (Long) cursor.getLong(colIndex);
        else if (type.equals(Integer.class))
            result = (T) (Integer) cursor.getInt(colIndex);
        else if (type.equals(Long.class))
            result = (T) (Long) cursor.getLong(colIndex);
        else if (type.equals(Date.class)) {
            String value = cursor.getString(colIndex);
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A failed parse is logged and produces a null element rather than an exception.
            try {
                result = (T) sdf.parse(value);
            } catch (Exception e) {
                Log.e(LOG_TAG, String.format("date format transform failed : %s", e.getMessage()));
                result = null;
            }
        } else if (type.equals(boolean.class)) {
            int value = cursor.getInt(colIndex);
            result = value <= 0 ? (T) (Boolean) false : (T) (Boolean) true;
        } else if (type.equals(Boolean.class)) {
            int value = cursor.getInt(colIndex);
            result = value <= 0 ? (T) (Boolean) false : (T) (Boolean) true;
        } else {
            Log.e("ORM", "not supported data type:" + type.getSimpleName());
            throw new DbException("not supported data type");
        }
        return result;
    }

    private static boolean isFieldMapToDb(Field field) {
        int modifier = field.getModifiers();
        // A field is mapped unless it is static, final, abstract or volatile, or carries DbIgnore;
        // transient fields are still mapped.
        return !Modifier.isStatic(modifier) &&
                !Modifier.isFinal(modifier) &&
                !Modifier.isAbstract(modifier) &&
                !Modifier.isVolatile(modifier) &&
                field.getAnnotation(DbIgnore.class) == null;
    }
}
