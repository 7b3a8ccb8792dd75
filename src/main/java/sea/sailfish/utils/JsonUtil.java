/*
 * One shared ObjectMapper backs every method. The readers turn JSON text into maps, beans or
 * arrays, and asString writes it. The convert methods reshape already parsed maps and lists into
 * beans and back. pull and pullAndFlat edit a parsed map in place to lift nested values to the top
 * level.
 */
package sea.sailfish.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON读写。属性名即字段名；未知的键被忽略。
 * Untyped numbers box as Integer when they fit in 32 bits and as Long otherwise, which is what the
 * callers' (int) and (Long) casts rely on; dates are written and read as epoch milliseconds.
 */
public class JsonUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static HashMap<String, Object> readMap(String json) throws IOException {
        return MAPPER.readValue(json, HashMap.class);
    }

    public static <T> T readObject(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }

    public static String asString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // The checked exception becomes an unchecked one, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 空串或null得到空数组
     */
    public static String[] readStringArray(String json) {
        if (StringUtil.isNullOrEmpty(json)) {
            return new String[0];
        }
        try {
            return MAPPER.readValue(json, String[].class);
        } catch (IOException e) {
            // Malformed JSON gives an empty array, the same as empty input.
            return new String[0];
        }
    }

    public static <T> T fromMap(Map<String, Object> map, Class<T> type) {
        return MAPPER.convertValue(map, type);
    }

    public static HashMap<String, Object> toMap(Object bean) {
        return MAPPER.convertValue(bean, HashMap.class);
    }

    public static <T> List<T> readObjectList(Object list, Class<T> type) {
        // Used on values taken from readMap, turning for example a list of maps into a List of
        // beans; convertValue throws IllegalArgumentException when an element does not fit the
        // type.
        return MAPPER.convertValue(list, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
    }

    public static List<String> convertFromJsonArrayToStringList(Object list) {
        return readObjectList(list, String.class);
    }

    /**
     * 把子对象的一个字段提到上层：map[targetKey] = map[objKey][fieldKey]；子对象不存在时不变
     */
    public static void pull(HashMap<String, Object> map, String objKey, String fieldKey, String targetKey) {
        Object obj = map.get(objKey);
        if (obj instanceof Map) {
            // Example: {user: {name: A}} with user, name and userName adds userName = A and leaves
            // user in place; a missing field is stored as null.
            map.put(targetKey, ((Map) obj).get(fieldKey));
        }
    }

    /**
     * 展开子对象：子对象的每个键值复制到上层
     */
    public static void pullAndFlat(HashMap<String, Object> map, String objKey) {
        Object obj = map.get(objKey);
        if (obj instanceof Map) {
            // Child keys overwrite top-level keys of the same name: {a:1, p:{a:2, b:3}} becomes
            // a=2, b=3, with p kept.
            map.putAll((Map<String, Object>) obj);
        }
    }
}
