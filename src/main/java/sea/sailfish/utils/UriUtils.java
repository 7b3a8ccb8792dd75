/*
 * Turns an image Uri into a file path. A file-scheme Uri gives its path directly; any other is
 * queried through the content resolver for the media DATA column, and the first row is read. The
 * cursor is closed before returning.
 */
package sea.sailfish.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * 图库返回的Uri对应的文件绝对路径，得不到时为null
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // With no row the path stays null; a missing column makes getColumnIndexOrThrow throw.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
