/*
 * Saves a TransRecord after making sure the counterpart it links to exists. One path links a
 * record to a TransSupply via houseId, and the other links it to a TransDemand via bizId. When no
 * link id is set but identifying text is given, a new counterpart is created and linked first. New
 * counterparts get an IdWorker id, syncState 1 (the value the sync modules select as new), the
 * current city and equal created and updated times. Everything is written through one connection,
 * closed at the end.
 */
package sea.sailfish.module.house;

import android.content.Context;

import java.util.Date;

import sea.sailfish.app.App;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.TransDemand;
import sea.sailfish.dbo.house.TransRecord;
import sea.sailfish.dbo.house.TransSupply;
import sea.sailfish.model.fso.CityFSO;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.IdWorker;
import sea.sailfish.utils.StringUtil;

public class TransRecordCreateModule {
    /**
     * Returns an unsaved supply with customer fields zeroed or empty; the caller must set the
     * customer and save it.
     */
    private static TransSupply createTransSupply(String community, String roomNo) {
        long id = IdWorker.nextId();
        Date at = DateUitls.now();
        CityFSO cityFSO = App.getCity();

        TransSupply model = new TransSupply();
        model.setId(id);
        model.setStatus("");
        model.setSyncState(1);
        model.setCreatedAt(at);
        model.setUpdatedAt(at);
        model.setCityCode(cityFSO.getCurCity());
        model.setCommunity(community);
        model.setRoomNo(roomNo);
        model.setCustomerId(0);
        model.setCustomerIds("");
        model.setFirmId(0);
        model.setFirmName(null);
        return model;
    }
    /**
     * There are three cases. A positive houseId loads that supply. Otherwise, a community or room
     * number with content creates a customer and a supply and links the record to the supply.
     * Otherwise the record is saved with its houseId unchanged.
     */
    public static void createFromTransDemand(Context context, TransRecord transRecord, String community, String roomNo) {
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        TransSupply transSupply;
        if (transRecord.getHouseId() > 0) {
            transSupply = db.query(TransSupply.class, transRecord.getHouseId());
        } else if (StringUtil.hasContent(community) || StringUtil.hasContent(roomNo)) {
            Customer customer = CustomerModule.createEmptyCustomer();
            // The customer is saved before the supply that carries its id as customerId and
            // customerIds.
            db.save(customer);

            transSupply = createTransSupply(community, roomNo);
            transSupply.setCustomerId(customer.getId());
            transSupply.setCustomerIds("" + customer.getId());
            db.save(transSupply);
            // houseId must be set before the save below so the stored record points at the new
            // supply.
            transRecord.setHouseId(transSupply.getId());
        }

        db.save(transRecord);
        db.close();
    }

    /**
     * Returns an unsaved demand whose customerIds is the single customer id written as a string.
     */
    private static TransDemand createTransDemand(long customerId) {
        long id = IdWorker.nextId();
        Date at = DateUitls.now();
        CityFSO cityFSO = App.getCity();

        TransDemand model = new TransDemand();
        model.setId(id);
        model.setStatus("");
        model.setSyncState(1);
        model.setCreatedAt(at);
        model.setUpdatedAt(at);
        model.setCityCode(cityFSO.getCurCity());
        model.setCustomerId(customerId);
        model.setCustomerIds("" + customerId);
        model.setFirmId(0);
        model.setFirmName(null);
        return model;
    }
    /**
     * Mirrors createFromTransDemand on the demand side. A positive bizId loads the demand, a name
     * or phone with content finds or creates a customer and a new demand, and otherwise only the
     * record is saved.
     */
    public static void createFromTransSupply(Context context, TransRecord transRecord, String customerPhone, String customerName) {
        YSQLiteDatabase db = new YSQLiteDatabase(context, true);
        TransDemand transDemand;
        if (transRecord.getBizId() > 0) {
            transDemand = db.query(TransDemand.class, transRecord.getBizId());
        } else if (StringUtil.hasContent(customerName) || StringUtil.hasContent(customerPhone)) {
            Customer customer = CustomerModule.findOneOrCreate(
                    db, customerName, customerPhone, null, null, null, null);

            transDemand = createTransDemand(customer.getId());
            db.save(transDemand);
            // This local id is temporary; TransDemandSyncModule rewrites bizId to the server id
            // once the demand is synced.
            transRecord.setBizId(transDemand.getId());
        }

        db.save(transRecord);
        db.close();
    }
}
