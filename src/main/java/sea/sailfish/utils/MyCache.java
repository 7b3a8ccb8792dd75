/*
 * Keeps strings and serialized objects on disk, one file per key, in a "MyCache" folder under the
 * app's cache directory, so values outlive a restart until that directory is cleared. get hands
 * out one shared instance, and file maps each key to its file name for every read and write. The
 * public methods synchronize on the instance, so a write and a read of one key don't interleave.
 * Strings are stored as raw UTF-8 bytes and objects through Java serialization, so a key must be
 * read back with the getter that matches how it was written.
 */
package sea.sailfish.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 磁盘缓存：每个键一个文件，放在应用缓存目录下，重启后仍在
 */
public class MyCache {
    private static MyCache instance;
    private final File dir;

    private MyCache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized MyCache get(Context context) {
        File dir = new File(context.getCacheDir(), "MyCache");
        // A context whose cache directory differs gets a new instance, which replaces the shared
        // one; the same directory keeps the existing instance.
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new MyCache(dir);
        }
        return instance;
    }

    /**
     * A String argument always picks this overload over the Serializable one. getAsObject on that
     * key then returns null, because the raw bytes lack the object stream header and
     * ObjectInputStream fails with an IOException.
     */
    public synchronized void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 不存在时返回null
     */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        // The whole file is read into one array sized from its length, with a loop because a
        // single read may return fewer bytes.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 保留换行
     */
    public String getAsMultilineString(String key) {
        return getAsString(key);
    }

    /**
     * 不存在或读取失败时返回null
     */
    public synchronized Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public synchronized void remove(String key) {
        file(key).delete();
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * URL-encoding keeps any key a single file name inside dir, e.g. "a/b c" becomes "a%2Fb+c".
     */
    private File file(String key) {
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
