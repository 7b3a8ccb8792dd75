/*
 * Syncs customers, then lease demands, with the server, then posts a ResourceEvent tagged
 * R_LEASE_DEMAND on the default EventBus. init fills taskNames with the three step method names in
 * that order. Each step reports completion through sendSuccessMessage. The two sync steps call it
 * only from their module's onMapResult callback and ignore the returned id map.
 */
package sea.sailfish.service.house;

import android.content.Intent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.CustomerModule;
import sea.sailfish.module.house.LeaseDemandSyncModule;
import sea.sailfish.module.house.ModelExchangeListner;
import sea.sailfish.service.common.BaseSyncService;

public class LeaseDemandSyncService extends BaseSyncService {
    @Override
    protected void init(Intent intent) {
        taskNames = new String[]{
                "syncCustomer",
                "syncLeaseDemand",
                "sendUpdateEvent"
        };
    }

    private void syncCustomer() {
        CustomerModule.sync(getApplicationContext(), handler, new ModelExchangeListner() {
            @Override
            public void onMapResult(HashMap<String, Long> idMap) {
                sendSuccessMessage();
            }
        });
    }

    private void syncLeaseDemand() {
        LeaseDemandSyncModule.sync(getApplicationContext(), handler, new ModelExchangeListner() {
            @Override
            public void onMapResult(HashMap<String, Long> idMap) {
                sendSuccessMessage();
            }
        });
    }

    /**
     * Posting needs no server work, so this step succeeds as soon as the event is posted.
     */
    private void sendUpdateEvent() {
        EventBus.getDefault().post(new ResourceEvent("R_LEASE_DEMAND"));
        sendSuccessMessage();
    }
}
