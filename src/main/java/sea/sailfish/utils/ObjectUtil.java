/*
 * Reads a map entry as a String, giving null when the object or the value is null.
 */
package sea.sailfish.utils;

import java.util.HashMap;

public class ObjectUtil {

    /**
     * 获取map的属性值
     * @param obj
     * @param key
     * @return
     */
    public static String getStringFromMap(Object obj, String key) {
        String result = null;
        if(obj!=null){
            // A non-null obj must be a HashMap, or the cast throws ClassCastException.
            HashMap<String,Object> map= ((HashMap<String,Object>)obj);
            if(map!=null){
                Object tmp=map.get(key);
                if(tmp!=null){
                    result=String.valueOf(tmp);
                }
            }
        }
        return result;
    }
}
