/*
 * Receives the parsed reply map when a request returns errCode 0.
 */
package sea.sailfish.service.common;

import java.io.IOException;
import java.util.HashMap;

public interface SuccessCallback {
    void onResponse(HashMap<String, Object> resultMap) throws IOException;
}
