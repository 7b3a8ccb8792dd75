/*
 * Creates lease records locally and links each one to the other side of the deal. A record made
 * from a demand gets a new or existing supply, and a record made from a supply gets a new or
 * existing demand. The new entities get an IdWorker id, the current time and syncState 1, so a
 * later sync uploads them as creations. Everything happens on one database handle, and the record
 * is saved last so that it is stored with the link already set.
 */
package sea.sailfish.module.house;

import android.content.Context;

import java.util.Date;

import sea.sailfish.app.App;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.LeaseDemand;
import sea.sailfish.dbo.house.LeaseRecord;
import sea.sailfish.dbo.house.LeaseSupply;
import sea.sailfish.model.fso.CityFSO;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.IdWorker;
import sea.sailfish.utils.StringUtil;

public class LeaseRecordCreateModule {

    /**
     * Builds an unsaved supply for the current city, with customer id 0 and an empty customer
     * list. The caller sets the owner and saves it.
     */
    public static LeaseSupply createLeaseSupply(String community, String roomNo) {
        long id = IdWorker.nextId();
        Date at = DateUitls.now();
        CityFSO cityFSO = App.getCity();
        LeaseSupply model = new LeaseSupply();
        model.setId(id);
        model.setStatus("");
        model.setSyncState(1);
        model.setCreatedAt(at);
        model.setUpdatedAt(at);
        model.setCityCode(cityFSO.getCurCity());

        model.setCommunity(community);
        model.setRoomNo(roomNo);
        model.setCustomerId(0L);
        model.setCustomerIds("");
        model.setFirmId(0L);
        model.setFirmName(null);

        return model;
    }

    public static void createFromLeaseDemand(Context context, LeaseRecord leaseRecord, String community, String roomNo)  {
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        LeaseSupply leaseSupply;
        // A positive houseId means the record already points at a supply, so nothing new is
        // created.
        if (leaseRecord.getHouseId() > 0) {
            leaseSupply = db.query(LeaseSupply.class, leaseRecord.getHouseId());
        } else if (StringUtil.hasContent(community) || StringUtil.hasContent(roomNo)) {
            // 创建客户
            Customer customer = CustomerModule.createEmptyCustomer();
            // The customer is saved first, and its id is then stored on the supply both as
            // customerId and as the single-entry customerIds text.
            db.save(customer);
            // 创建出租房源
            leaseSupply = createLeaseSupply(community, roomNo);
            leaseSupply.setCustomerId(customer.getId());
            leaseSupply.setCustomerIds(customer.getId() + "");
            db.save(leaseSupply);
            // 绑定到 record
            leaseRecord.setHouseId(leaseSupply.getId());
        }

        // When there is no houseId, community or room number, the record is saved without any
        // supply link.
        db.save(leaseRecord);
        db.close();
    }

    /**
     * Builds an unsaved demand owned by one customer, whose id is also the whole customerIds text.
     * For example, customer 42 gives customerIds "42".
     */
    private static LeaseDemand createLeaseDemand(long customerId) {
        // 创建 demand
        long id = IdWorker.nextId();
        Date at = DateUitls.now();
        CityFSO cityFSO = App.getCity();
        LeaseDemand model = new LeaseDemand();
        model.setId(id);
        model.setStatus("");
        model.setSyncState(1);
        model.setCreatedAt(at);
        model.setUpdatedAt(at);
        model.setCityCode(cityFSO.getCurCity());
        model.setCustomerId(customerId);
        model.setCustomerIds(customerId + "");
        model.setFirmId(0L);
        model.setFirmName(null);
        return model;
    }

    public static void createFromLeaseSupply(Context context, LeaseRecord leaseRecord, String customerPhone, String customerName) {
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        LeaseDemand leaseDemand;
        // A positive bizId means the record already belongs to a demand. Otherwise a demand is
        // created only when a name or phone was given.
        if (leaseRecord.getBizId() > 0) {
            leaseDemand = db.query(LeaseDemand.class, leaseRecord.getBizId());
        } else if (StringUtil.hasContent(customerName) || StringUtil.hasContent(customerPhone)) {
            // 创建客户
            Customer customer = CustomerModule.findOneOrCreate(db, customerName, customerPhone, null, null, null, null);
            leaseDemand = createLeaseDemand(customer.getId());

            db.save(leaseDemand);
            // 绑定到 record
            leaseRecord.setBizId(leaseDemand.getId());
        }

        // Without a bizId, name or phone, the record is saved unlinked.
        db.save(leaseRecord);
        db.close();
    }
}
