/*
 * Checks the database layer end to end under Robolectric. Rows are written with DbUtil and read
 * back through a YSQLiteDatabase, either by id or through the chained criteria builder (where,
 * and, whereBack, select, then toObjectList or toList). Each test opens its own YSQLiteDatabase
 * and closes it only after the result lists are built, so the assertions work on detached objects.
 * The last test checks that SQL errors surface as SQLiteException instead of being swallowed.
 */
package sea.sailfish.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.TransDemand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class YSQLiteDatabaseTest {

    @Test
    public void aDboIsSavedQueriedAndUpdated() {
        Context context = RuntimeEnvironment.getApplication();
        Customer customer = new Customer();
        // 4294967297 is 2^32 + 1, which is past the int range, so reading it back by the same id
        // shows that ids are kept as full 64-bit values.
        customer.setId(4294967297L);
        customer.setName("张三");
        customer.setPhoneA("13800000001");
        // A fixed millisecond instant lets the later equality check show that the date survives
        // storage without losing precision.
        customer.setCreatedAt(new Date(1700000000000L));
        assertEquals(true, DbUtil.save(context, customer));

        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        Customer saved = db.query(Customer.class, 4294967297L);
        assertEquals("张三", saved.getName());
        assertEquals(new Date(1700000000000L), saved.getCreatedAt());
        // phoneB is never set, so the check requires an unset column to come back as null, not as
        // an empty string.
        assertNull(saved.getPhoneB());

        saved.setName("李四");
        db.update(saved);
        // The updated row is found by its phoneA value rather than by its id, so the rename is
        // seen through a second query path.
        List<Customer> found = db.query(Customer.class).where("phoneA = '13800000001'").toObjectList();
        db.close();
        assertEquals(1, found.size());
        assertEquals("李四", found.get(0).getName());
    }

    @Test
    public void aSteppedBackCriteriaKeepsItsFirstConditionAndAmountsComeBackExact() {
        Context context = RuntimeEnvironment.getApplication();
        for (String phone : new String[]{"13800000001", "13800000002"}) {
            Customer customer = new Customer();
            // The phone number doubles as the id, which gives each customer in the loop a distinct
            // key.
            customer.setId(Long.parseLong(phone));
            customer.setPhoneA(phone);
            DbUtil.save(context, customer);
        }
        TransDemand demand = new TransDemand();
        demand.setId(1);
        // BigDecimal.equals compares scale as well as value, so the later check needs exactly
        // "0.1" back, not 0.10 or a rounded double.
        demand.setTotalPriceMax(new BigDecimal("0.1"));
        DbUtil.save(context, demand);

        YSQLiteDatabase db = new YSQLiteDatabase(context, false);
        // No customer is named 王五, so the single match shows that whereBack(1) removed the last
        // condition and kept the phoneA one.
        List<Customer> found = db.query(Customer.class).where("phoneA = '13800000001'").and("name = '王五'").whereBack(1).toObjectList();
        List<BigDecimal> prices = db.query(TransDemand.class).select("totalPriceMax").toList(BigDecimal.class);
        db.close();
        assertEquals(1, found.size());
        assertEquals(new BigDecimal("0.1"), prices.get(0));
    }

    @Test
    public void aFailedStatementIsReportedAndLeavesTheDatabaseWritable() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // The statement is expected to throw; the save that follows must still return true,
            // showing the connection is usable after the failure.
            DbUtil.execSql(context, "UPDATE customer SET nickname = '老王'");
            fail();
        } catch (SQLiteException expected) {
        }
        Customer customer = new Customer();
        customer.setId(1);
        assertTrue(DbUtil.save(context, customer));

        File file = context.getDatabasePath("readonly.db");
        // The file is created and closed first so that the read-only open finds an existing
        // database.
        SQLiteDatabase.openOrCreateDatabase(file, null).close();
        SQLiteDatabase readOnly = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // onCreate has to run its statements on a handle that rejects writes, so it must
            // throw; the finally block closes the handle on either outcome.
            new DbOpenHelper(context).onCreate(readOnly);
            fail();
        } catch (SQLiteException expected) {
        } finally {
            readOnly.close();
        }
    }
}
