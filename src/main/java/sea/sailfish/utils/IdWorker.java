/*
 * Synchronized so that all threads share lastId; a second call in the same millisecond returns the
 * previous id plus one.
 */
package sea.sailfish.utils;

/**
 * 本地主键：毫秒时间左移12位，递增且唯一，大于2^31
 */
public class IdWorker {
    private static long lastId;

    public static synchronized long nextId() {
        long id = System.currentTimeMillis() << 12;
        if (id <= lastId) {
            id = lastId + 1;
        }
        lastId = id;
        return id;
    }
}
