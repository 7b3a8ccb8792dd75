/*
 * Builds a String-keyed HashMap through chained add calls, and reads a nested HashMap value out of
 * such a map.
 */
package sea.sailfish.utils;

import java.util.HashMap;
import java.util.Map;

/**
 *  简化构建Map的操作
 */
public class MapUtil {
    private Map<String, Object> map;

    public MapUtil() {
        map = new HashMap<String, Object>();
    }

    public static MapUtil make() {
        return new MapUtil();
    }

    /**
     * 增加键和值
     * @param key
     * @param value
     * @return 对象
     */
    public MapUtil add(String key, Object value) {
        // Null or empty keys are skipped and null values are stored as "", so the map never holds
        // null values.
        if (key != null && key.length() != 0) {
            map.put(key, value == null ? "" : value);
        }

        return this;
    }

    /**
     * 返回构造后的Map对象
     *
     * @return Map对象
     */
    public Map<String, Object> dict() {
        // Returns the builder's own map, so later add calls change it too.
        return map;
    }

    public static HashMap<String,Object> getMap(HashMap<String, Object> jsonObject, String key) {
        if(jsonObject==null)
            return null;
        Object obj=  jsonObject.get(key);
        if(obj==null)
            return null;
        return (HashMap<String,Object>) obj;
    }

}
