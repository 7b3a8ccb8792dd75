package sea.sailfish.service.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import sea.sailfish.Backend;
import sea.sailfish.Host;
import sea.sailfish.app.App;
import sea.sailfish.db.DbUtil;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.house.LeaseDemand;
import sea.sailfish.dbo.house.LeaseRecord;
import sea.sailfish.dbo.house.LeaseSupply;
import sea.sailfish.dbo.house.TransDemand;
import sea.sailfish.dbo.house.TransRecord;
import sea.sailfish.dbo.house.TransSupply;
import sea.sailfish.model.eventbean.PhotoUploadEvent;
import sea.sailfish.module.house.CustomerModule;
import sea.sailfish.module.house.LeaseDemandSyncModule;
import sea.sailfish.module.house.LeaseRecordSyncModule;
import sea.sailfish.module.house.LeaseSupplySyncModule;
import sea.sailfish.module.house.TransRecordSyncModule;
import sea.sailfish.module.house.TransSupplySyncModule;
import sea.sailfish.service.base.GetFacilityInformService;
import sea.sailfish.service.base.SyncPhotoService;
import sea.sailfish.service.house.TransDemandSyncService;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.IdWorker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The back-end stand-in as the app's RequestService and services reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestServiceTest {
    @Rule
    public Backend backend = new Backend();
    private final Context context = RuntimeEnvironment.getApplication();
    private PhotoUploadEvent uploaded;

    @Subscribe
    public void onUpload(PhotoUploadEvent event) {
        uploaded = event;
    }

    @Test
    public void aBrokerLogsInWithTheCodeTheGatewaySent() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        assertTrue(App.isBroker());
        assertEquals(5000000001L, App.getAccountId());

        HashMap<String, Object> body = new HashMap<>();
        body.put("phone", Backend.BROKER_PHONE);
        body.put("uuid", Backend.post("/api/login/code", body).get("uuid"));
        body.put("code", "000000".equals(backend.lastCode(Backend.BROKER_PHONE)) ? "111111" : "000000");
        HashMap<String, Object> refused = Backend.post("/api/login/verify", body);
        assertEquals(RequestService.API_RESULT_ERROR, refused.get("arg1"));
        assertEquals("验证码错误", refused.get("obj"));
    }

    @Test
    public void createdRowsTakeTheIdsOfTheServersIdMap() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        Customer customer = new Customer();
        customer.setId(IdWorker.nextId());
        customer.setName("张三");
        DbUtil.save(context, customer);
        TransDemand demand = new TransDemand();
        demand.setId(IdWorker.nextId());
        demand.setCustomerId(customer.getId());
        demand.setCustomerIds("" + customer.getId());
        DbUtil.save(context, demand);

        context.startService(new Intent(context, TransDemandSyncService.class));
        Host.runServices();

        YSQLiteDatabase db = new YSQLiteDatabase(context);
        Customer synced = db.query(Customer.class).toObject();
        TransDemand syncedDemand = db.query(TransDemand.class).toObject();
        db.close();
        assertNotEquals(customer.getId(), synced.getId());
        assertEquals(0, synced.getSyncState());
        assertNotEquals(demand.getId(), syncedDemand.getId());
        assertEquals(synced.getId(), syncedDemand.getCustomerId());
        assertEquals(0, syncedDemand.getSyncState());
    }

    @Test
    public void aRowEditedWhileItsUpdateIsOutStaysToBeSent() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        Customer customer = new Customer();
        customer.setId(1);
        customer.setSyncState(2);
        LeaseDemand demand = new LeaseDemand();
        demand.setId(2);
        demand.setSyncState(2);
        LeaseRecord record = new LeaseRecord();
        record.setId(3);
        record.setSyncState(2);
        LeaseSupply rental = new LeaseSupply();
        rental.setId(4);
        rental.setSyncState(2);
        TransSupply sale = new TransSupply();
        sale.setId(5);
        sale.setSyncState(2);
        TransRecord visit = new TransRecord();
        visit.setId(6);
        visit.setSyncState(2);
        DbUtil.save(context, customer);
        DbUtil.save(context, demand);
        DbUtil.save(context, record);
        DbUtil.save(context, rental);
        DbUtil.save(context, sale);
        DbUtil.save(context, visit);

        AtomicInteger answered = new AtomicInteger();
        Handler handler = new Handler(Looper.getMainLooper());
        backend.holding(() -> {
            CustomerModule.sync(context, handler, idMap -> answered.incrementAndGet());
            LeaseDemandSyncModule.sync(context, handler, idMap -> answered.incrementAndGet());
            LeaseRecordSyncModule.sync(context, handler, idMap -> answered.incrementAndGet());
            LeaseSupplySyncModule.sync(context, handler, idMap -> answered.incrementAndGet());
            TransSupplySyncModule.sync(context, handler, idMap -> answered.incrementAndGet());
            TransRecordSyncModule.sync(context, handler, idMap -> answered.incrementAndGet());
            CustomerModule.update(context, 1, "张三", "13900000001", null, null, null, null);
            demand.setRemark("只租南向");
            record.setContent("约了周末看房");
            YSQLiteDatabase db = new YSQLiteDatabase(context, true);
            db.update(demand);
            db.update(record);
            rental.setRemark("可养宠物");
            sale.setRemark("满五唯一");
            visit.setContent("客户嫌贵");
            db.update(rental);
            db.update(sale);
            db.update(visit);
            db.close();
        });
        Host.await(() -> answered.get() == 6);
        assertEquals(2, DbUtil.get(context, Customer.class, 1).getSyncState());
        assertEquals(2, DbUtil.get(context, LeaseDemand.class, 2).getSyncState());
        assertEquals(2, DbUtil.get(context, LeaseRecord.class, 3).getSyncState());
        assertEquals(2, DbUtil.get(context, LeaseSupply.class, 4).getSyncState());
        assertEquals(2, DbUtil.get(context, TransSupply.class, 5).getSyncState());
        assertEquals(2, DbUtil.get(context, TransRecord.class, 6).getSyncState());
    }

    @Test
    public void anUploadedPhotoDownloadsUnderItsNewName() throws Exception {
        backend.login(Backend.BROKER_PHONE);
        byte[] photo = {1, 2, 3, 4, 5};
        Files.write(new File(FileUtil.getPhotoDir(), "idfront.jpg").toPath(), photo);
        EventBus.getDefault().register(this);
        context.startService(new Intent(context, GetFacilityInformService.class));
        context.startService(new Intent(context, SyncPhotoService.class)
                .putExtra("photoNo", "idfront.jpg").putExtra("photoType", "idfront"));
        Host.runServices();
        EventBus.getDefault().unregister(this);
        assertEquals("idfront", uploaded.getPhotoType());

        final AtomicReference<String> downloaded = new AtomicReference<>();
        RequestService.getImageAsync(uploaded.getPhotoNo(), new Handler(Looper.getMainLooper()), downloaded::set);
        while (downloaded.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(photo, Files.readAllBytes(new File(FileUtil.getPhotoDir(), uploaded.getPhotoNo()).toPath()));

        final AtomicReference<Object> refused = new AtomicReference<>();
        RequestService.getImageAsync("missing.jpg", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                refused.set(msg.arg1);
            }
        }, downloaded::set);
        Host.await(() -> refused.get() != null || "missing.jpg".equals(downloaded.get()));
        assertEquals(RequestService.NETWORK_REQUEST_FAILURE, refused.get());
        assertFalse(FileUtil.isPhotoExists("missing.jpg"));
    }
}
