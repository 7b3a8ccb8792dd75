/*
 * Builds a String-keyed HashMap through chained add calls, starting from make.
 */
package sea.sailfish.utils;

import java.util.HashMap;
import java.util.Map;

/**
 *  简化Map对象的构造
 */
public class StringTOObjectMap {
    /**
     * 存储map的对象
     */
    private Map<String, Object> map;

    public StringTOObjectMap() {
        map = new HashMap<String, Object>();
    }

    /**
     * 构造字符串对象Map对象
     *
     * @return 当前接口
     */
    public static StringTOObjectMap make() {
        return new StringTOObjectMap();
    }

    /**
     * 增加键和值
     *
     * @param key   键
     * @param value 值
     * @return 本身this
     */
    public StringTOObjectMap add(String key, Object value) {
        // Null or empty keys are ignored and null values become "", and a later add with the same
        // key overwrites the earlier value.
        if (key != null && key.length() != 0) {
            map.put(key, value == null? "" :value);
        }
        return this;
    }

    public Map<String, Object> dict() {
        // Hands out the builder's own map rather than a copy.
        return map;
    }
}
