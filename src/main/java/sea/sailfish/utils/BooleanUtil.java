/*
 * toHaveOrNone and toYesOrNo write words that valueOf reads back as true; their false words 无 and
 * 否 read back as false.
 */
package sea.sailfish.utils;

public class BooleanUtil {

    /**
     * "有"和"是"为true，其它（含null）为false
     */
    public static boolean valueOf(String value) {
        return "有".equals(value) || "是".equals(value);
    }

    public static String toHaveOrNone(boolean value) {
        return value ? "有" : "无";
    }

    public static String toYesOrNo(boolean value) {
        return value ? "是" : "否";
    }
}
