/*
 * Sends local customer changes and then trade-demand changes through their sync modules, and
 * finally posts R_TRANS_DEMAND so listeners can refresh. Each sync task completes only from its
 * module's result callback, and the returned id map is ignored.
 */
package sea.sailfish.service.house;

import android.content.Intent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.CustomerModule;
import sea.sailfish.module.house.ModelExchangeListner;
import sea.sailfish.module.house.TransDemandSyncModule;
import sea.sailfish.service.common.BaseSyncService;

public class TransDemandSyncService extends BaseSyncService {
    @Override
    protected void init(Intent intent) {
        this.taskNames = new String[]{
                "syncCustomer",
                "syncTransDemand",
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

    private void syncTransDemand() {
        TransDemandSyncModule.sync(getApplicationContext(), handler, new ModelExchangeListner() {
            @Override
            public void onMapResult(HashMap<String, Long> idMap) {
                sendSuccessMessage();
            }
        });
    }

    private void sendUpdateEvent() {
        // Posted after both syncs in the task order, so listeners refresh against the synced data.
        EventBus.getDefault().post(new ResourceEvent("R_TRANS_DEMAND"));
        sendSuccessMessage();
    }
}
