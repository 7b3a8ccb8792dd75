/*
 * Reads the flag from the start intent into paraMap, and BaseSyncService then runs the single task
 * markRead by reflection. The method must be declared in this class for getDeclaredMethod to find
 * it.
 */
package sea.sailfish.service.base;

import android.content.Intent;

import sea.sailfish.module.base.NewMessageModule;
import sea.sailfish.service.common.BaseSyncService;

/**
 * Marks the new messages of one flag read and updates the launcher badge.
 */
public class NewMessageService extends BaseSyncService {

    @Override
    protected void init(Intent intent) {
        paraMap.put("flag", intent.getStringExtra("flag"));

        taskNames = new String[]{
                "markRead",
        };
    }

    private void markRead() {
        NewMessageModule module = new NewMessageModule(getApplicationContext());
        module.markRead(getStringPara("flag"));
        module.updateCount();
        sendSuccessMessage();
    }
}
