package sea.sailfish.db;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import sea.sailfish.dbo.house.Customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class YSQLiteDatabaseTest {

    @Test
    public void aDboIsSavedQueriedAndUpdated() {
        Context context = RuntimeEnvironment.getApplication();
        Customer customer = new Customer();
        customer.setId(4294967297L);
        customer.setName("张三");
        customer.setPhoneA("13800000001");
        customer.setCreatedAt(new Date(1700000000000L));
        assertEquals(true, DbUtil.save(context, customer));

        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        Customer saved = db.query(Customer.class, 4294967297L);
        assertEquals("张三", saved.getName());
        assertEquals(new Date(1700000000000L), saved.getCreatedAt());
        assertNull(saved.getPhoneB());

        saved.setName("李四");
        db.update(saved);
        List<Customer> found = db.query(Customer.class).where("phoneA = '13800000001'").toObjectList();
        db.close();
        assertEquals(1, found.size());
        assertEquals("李四", found.get(0).getName());
    }
}
