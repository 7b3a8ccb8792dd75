/*
 * Receives the server's id map after a sync, or null when nothing was pending.
 */
package sea.sailfish.module.house;

import java.util.HashMap;

public interface ModelExchangeListner {
    void onMapResult(HashMap<String, Long> map);
}
