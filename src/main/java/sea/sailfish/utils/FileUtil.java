/*
 * Builds paths by joining the AppConst photo and audio directories with file names, and names new
 * files with IdWorker ids. Every copy goes through write, which creates the parent folders and
 * streams the data in 8 KB blocks. Recorded audio moves from temp.amr to prepared.amr and then to
 * a numbered .amr file.
 */
package sea.sailfish.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sea.sailfish.app.AppConst;

/**
 * 照片和语音文件的存取；目录都以"/"结尾
 */
public class FileUtil {
    private static final String TEMP_AUDIO = "temp.amr";
    private static final String PREPARED_AUDIO = "prepared.amr";

    public static String getPhotoDir() {
        return AppConst.PHOTO_PATH;
    }

    public static String getAudioDir() {
        return AppConst.AUDIO_PATH;
    }

    public static boolean isPhotoExists(String name) {
        return new File(getPhotoDir() + name).exists();
    }

    public static boolean isAudioExists(String name) {
        return new File(getAudioDir() + name).exists();
    }

    /**
     * "a/b.jpg"得到".jpg"，没有后缀时得到""
     */
    public static String getFileSuffixWithDot(String path) {
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash. For a.b/c the dot is at 1 and the slash at 3,
        // giving an empty suffix; noext has both at -1, also giving an empty suffix.
        return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        // The input is closed here; write closes only the output.
        try (InputStream in = new FileInputStream(srcPath)) {
            write(in, new File(dstPath));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 把图库或拍照得到的图片复制到照片目录，返回新文件的完整路径，失败时返回null
     */
    public static String copyPhotoToPhotoDir(Context context, Uri uri) {
        // The suffix comes from the content type first, and from the URI path when no extension is
        // known for that type.
        String suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        suffix = suffix != null ? "." + suffix : getFileSuffixWithDot(uri.getPath());
        File target = new File(getPhotoDir(), IdWorker.nextId() + suffix);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            write(in, target);
            return target.getPath();
        } catch (IOException | RuntimeException e) {
            // openInputStream may return null; write then throws a NullPointerException, which is
            // caught here like an I/O error and gives null.
            return null;
        }
    }

    public static boolean deletePhotoFile(String name) {
        return new File(getPhotoDir() + name).delete();
    }

    public static boolean renameFile(String dir, String oldName, String newName) {
        return new File(dir + oldName).renameTo(new File(dir + newName));
    }

    /**
     * 把刚录的temp.amr复制为prepared.amr，返回其完整路径
     */
    public static String makePreparedAudioFile() {
        String path = getAudioDir() + PREPARED_AUDIO;
        copyFile(getAudioDir() + TEMP_AUDIO, path);
        return path;
    }

    /**
     * 把prepared.amr复制为语音目录下的新文件，返回新文件名
     */
    public static String copyPreparedAudioFile() {
        // IdWorker gives each call a distinct number, so repeated copies get distinct names.
        String name = IdWorker.nextId() + ".amr";
        copyFile(getAudioDir() + PREPARED_AUDIO, getAudioDir() + name);
        return name;
    }

    /**
     * 把流写入dir下的name；contentLength未知时为-1
     */
    public static void output(InputStream is, String dir, String name, long contentLength) throws IOException {
        write(is, new File(dir, name));
    }

    private static void write(InputStream in, File target) throws IOException {
        // Missing folders are created first; target must have a parent directory, because a bare
        // name has none and getParentFile returns null for it.
        target.getParentFile().mkdirs();
        // Only the output stream is closed here; the caller owns the input.
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
