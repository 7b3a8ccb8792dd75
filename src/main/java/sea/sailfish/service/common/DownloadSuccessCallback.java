/*
 * Single callback for a finished download; it may throw IOException, so implementations can do
 * file work without catching it.
 */
package sea.sailfish.service.common;

import java.io.IOException;

/**
 * Called on OkHttp's callback thread with the bare file name once the download is written.
 */
public interface DownloadSuccessCallback {
    void onResponse(String filename) throws IOException;
}
