/*
 * Reads a file's duration metadata and converts it to whole seconds.
 */
package sea.sailfish.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

public class AudioUtil {

    /**
     * 语音文件的时长（秒），读不出时为0
     */
    public static long getSeconds(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Milliseconds are rounded to the nearest second: 2500 gives 3 and 1499 gives 1. A
            // non-numeric value throws NumberFormatException, which is caught and returns 0.
            return duration == null ? 0 : Math.round(Long.parseLong(duration) / 1000.0);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
