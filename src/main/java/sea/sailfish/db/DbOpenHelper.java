/*
 * Creates the local SQLite schema the first time the database file is opened, with one CREATE
 * TABLE statement per table inside onCreate. SQLiteOpenHelper calls onCreate only when the file
 * has no recorded version, and calls onUpgrade when the stored version is lower than the one
 * passed to the constructor. Each YSQLiteDatabase builds a new helper of this kind when it opens
 * its connection, so every wrapper works against the tables declared here.
 */
package sea.sailfish.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "jingjidashi.db";
    private final static String LOG_TAG = "DbOpenHelper";
    /**
     * Schema version handed to the framework, which stores it in the file once onCreate succeeds
     * and compares it on each later open to choose between onCreate and onUpgrade.
     */
    private static int version = 1;

    public DbOpenHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    /**
     * Every statement uses IF NOT EXISTS, so running onCreate against a file that already holds
     * some of these tables creates only the missing ones instead of failing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // If any statement fails, the error is logged and thrown on, so the helper rolls the
        // creation back, records no version and calls onCreate again at the next open.
        try {
            // db
            db.execSQL("CREATE TABLE IF NOT EXISTS searchRecord (id text primary key, content text)");
            // City has no id column and is keyed by a text code, so the id-based lookups in
            // YSQLiteDatabase cannot be used on it.
            db.execSQL("CREATE TABLE IF NOT EXISTS City (code text primary key, name text, district text)");
            // In SQLite a column declared integer primary key is an alias for the rowid, so
            // inserting a row with a null id makes SQLite assign the next free number; the same
            // holds for every other table keyed this way.
            db.execSQL("CREATE TABLE IF NOT EXISTS AccountProfile( id integer primary key, ida text, phone text, title text, status text,name text, phoneNoA text, phoneNoB text, phoneNoC text," +
                    " gender text, company text,photoPath text, photoPathA text, photoPathB text, photoPathC text, photoStatus text, photoRemark text, idcardFrontStatus text, idcardBackStatus text, companyStatus text)");
            // biz
            db.execSQL("CREATE TABLE IF NOT EXISTS customer (id integer primary key, createdAt text, updatedAt text, name text, gender text, phoneA text, phoneB text,phoneC text,level text, " +
                    "remark text, rel text, requirtype text, requirrest text,syncState int, businStart text)");
            // Table names have to match model class names, because YSQLiteDatabase builds its
            // SELECT from a class's simple name; SQLite compares identifiers case-insensitively,
            // so the lowercase customer table would also match a class named Customer.
            db.execSQL("CREATE TABLE IF NOT EXISTS TransDemand (id integer primary key, createdAt text, updatedAt text, customerId integer, customerIds text, star text, " +
                    "bidType text, roomType text, areaMin text, areaMax text, totalPriceMin text, totalPriceMax text, unitPriceMin text, unitPriceMax text, cityCode text, district text, " +
                    "board text, community text, direction text, purpose text, decoration text, remark text, status text, syncState integer, firmId integer, firmName text, ownership text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS TransSupply (id integer primary key, createdAt text, updatedAt text, no text, customerId integer, customerIds text, star text, " +
                    "roomNo text, area text, direction text, decoration text, roomType text, roomPics text, card text, hasKey integer, bidType text, bldStyle text, bldAt text, bldFloors text, " +
                    "bldStructure text,salesMinPrice text, salesPrice text, oneAgent integer, cityCode text, district text, board text, community text, remark text, status text, syncState integer, " +
                    "firmId integer, firmName text, ownership text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS TransRecord (id integer primary key, createdAt text, createdBy integer, updatedAt text, brokerId integer, syncState integer, at text, " +
                    "bizId integer, type text, addr text, houseId integer, status text, content text, labels text, audioPath text, audioRemark text, audioStatus text, photoPath text)");
            // LeaseDemand declares its id as text while TransDemand declares integer; a text key
            // is not a rowid alias, so SQLite does not number new LeaseDemand rows by itself.
            db.execSQL("CREATE TABLE IF NOT EXISTS LeaseDemand (id text primary key, createdAt text, updatedAt text, customerId integer, customerIds text, star text, bidType text, " +
                    "roomType text, areaMin text, areaMax text, totalPriceMin text, totalPriceMax text, unitPriceMin text, unitPriceMax text, cityCode text, district text, board text, " +
                    "community text, direction text, purpose text, decoration text, remark text, leaseStyle text, status text, syncState integer, firmId integer, firmName text, ownership text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS LeaseSupply (id integer primary key, createdAt text, updatedAt text, no text, customerId integer, customerIds text, star text, " +
                    "roomNo text, area text, direction text, decoration text, roomType text, roomPics text, card text, hasKey integer, bidType text, bldStyle text, bldAt text, bldFloors text, " +
                    "bldStructure text,salesMinPrice text, salesPrice text, oneAgent integer, payStyle text, cityCode text, district text, board text, community text, remark text, leaseStyle text, " +
                    "status text, syncState integer, firmId integer, firmName text, ownership text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS LeaseRecord (id integer primary key, createdAt text, createdBy integer, updatedAt text, brokerId integer, syncState integer, at text, " +
                    "bizId integer, type text, addr text, houseId integer, status text, content text, labels text, audioPath text, audioRemark text, audioStatus text, photoPath text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS NhTask(id integer primary key, createdAt text, createdBy integer, updatedAt text, at text, groupId integer, projectId integer, " +
                    "projectName text, ruleId integer, bizId integer, status text, type text, orderNo integer, isLinked text, brokerId integer, brokerName text, brokerPhone text, " +
                    "salesManager text, approvalId integer, approvalAt text, approvalRemark text, consultantId integer, consultantName text, customerId integer, customerGender text, " +
                    "customerName text, customerPhone text, customerIntention text, customerRemark text, deadline text, expiredAt text, confirmAt text, firmId integer, firmCode text, " +
                    "firmName text, pic text, remark text, result text, roomNo text, amount text, area text)");
            db.execSQL("CREATE TABLE IF NOT EXISTS NhTaskFeed (id integer primary key, createdAt text, createdBy integer, updatedAt text, at text, taskId integer, groupId integer, status text, " +
                    "content text, labels text, audioPath text, audioRemark text, audioStatus text, photoPath text, publisher text, readAt text, readBy integer)");
            db.execSQL("CREATE TABLE IF NOT EXISTS NewMessage (id integer primary key, createdAt text, at text, readAt text, flag text, messageId integer, relId integer, status integer)");
        } catch (Exception ex) {
            // Only the message is logged here; the stack trace still travels with the rethrown
            // exception.
            Log.e(LOG_TAG, "建表语句异常：" + ex.getMessage());
            // Rethrowing a caught Exception needs no throws clause because the try block can only
            // raise unchecked exceptions, which Java's precise rethrow recognizes.
            throw ex;
        }
    }

    /**
     * Runs when version is raised above the value stored in an existing file; its body makes no
     * schema change, so existing tables keep the columns they were created with.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
