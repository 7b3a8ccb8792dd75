/*
 * Collects null-tolerant string helpers: picking the first non-empty value, supplying defaults,
 * joining sequences with a separator, splitting into long arrays, truncating, concatenating and
 * formatting BigDecimal amounts with two decimals. Emptiness means null or zero length throughout,
 * so whitespace-only strings count as content except in isNullOrWhitespace.
 */
package sea.sailfish.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 工具类
 */
public class StringUtil {
    public static final String TAG = "TAG";

    public static String anyOf(String ...values) {
        if(values == null || values.length==0){
            return null;
        }

        // Returns the first value that is non-null and non-empty, so " " qualifies.
        for(String value : values){
            if (StringUtil.hasContent(value)) {
                return value;
            }
        }

        return null;
    }

    public static String get(String value, String defaultValue) {
        return !isNullOrEmpty(value) ? value : defaultValue;
    }

    public static String get(String value,String endvalue, String defaultValue) {
        // endvalue is appended only when value has content: get("5", "kg", "-") gives "5kg", and
        // get("", "kg", "-") gives "-".
        return !isNullOrEmpty(value) ? (value+endvalue) : defaultValue;
    }

    /**
     * 把数组用指定的间隔符分隔成字符串
     */
    public static <T> String joinArray(String sep, T[] arr) {
        StringBuilder buf = new StringBuilder();

        // The separator goes before every item except the first, because prefix stays empty until
        // after the first append; null items are appended as "null".
        String prefix = "";
        for (T str : arr) {
            buf.append(prefix);
            prefix = sep;
            buf.append(str);
        }

        return buf.toString();
    }

    /**
     * 合并和用指定的间隔符分隔成字符串
     */
    public static <T> String join(String sep, Iterable<T> arr) {
        StringBuilder buf = new StringBuilder();

        String prefix = "";
        for (T str : arr) {
            buf.append(prefix);
            prefix = sep;
            buf.append(str);
        }

        return buf.toString();
    }

    /**
     * 合并和用指定的间隔符分隔成字符串，每项用单引号包裹并转义其中的单引号
     */
    public static <T> String joinSql(String sep, List<T> arr) {
        StringBuilder buf = new StringBuilder();

        String prefix = "";
        for (T str : arr) {
            buf.append(prefix);
            prefix = sep;
            buf.append("'");
            // Each item becomes a quoted literal with its single quotes doubled, so it's becomes
            // 'it''s', and items a and b joined with "," become 'a','b'.
            buf.append(String.valueOf(str).replace("'", "''"));
            buf.append("'");
        }

        return buf.toString();
    }

    /**
     * 把数组内的非空字符串用指定的间隔符分隔成字符串
     */
    public static <T> String joinExceptNull(String sep, T[] arr) {
        StringBuilder buf = new StringBuilder();

        String prefix = "";
        for (T str : arr) {
            // Null items are skipped together with their separator, so a, null, b joined with ","
            // gives a,b.
            if (str!=null)
            {
                buf.append(prefix);
                prefix = sep;
                buf.append(str);
            }
        }

        return buf.toString();
    }

    /**
     * 把数组内的非空字符串用指定的间隔符分隔成字符串
     */
    public static <T> String joinExceptNull(String sep, List<T> arr) {
        StringBuilder buf = new StringBuilder();

        String prefix = "";
        for (T str : arr) {
            if (str!=null)
            {
                buf.append(prefix);
                prefix = sep;
                buf.append(str);
            }
        }

        return buf.toString();
    }

    /**
     * 逗号分隔的字符串转为long数组
     * @param value
     * @return
     */
    public static long[] asLongArr(String value) {
        long[] ret = null;

        if (value != null && value.length() != 0) {
            String trim = value.trim();
            // Only the whole string is trimmed before splitting on commas, and trailing empty
            // parts are dropped, so "1,2," gives [1, 2] while "1, 2" throws NumberFormatException
            // on " 2".
            String[] arr = trim.split("\\,");

            ret = new long[arr.length];

            for (int i=arr.length-1;i>=0; i--) {
                ret[i] = Long.valueOf(arr[i]);
            }
        } else {
            ret = new long[0];
        }

        return ret;
    }

    /**
     * 是否空字符串
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 是否全部都是空格
     */
    public static boolean isNullOrWhitespace(String s) {
        return s == null || s.length() == 0 || s.trim().length() == 0;
    }

    public static boolean hasContent(String s) { return s != null && s.length() > 0; }

    public static String left(String s, int len) {
        String ret;

        // Null or empty input is returned as is; a negative len makes substring throw
        // StringIndexOutOfBoundsException.
        if (isNullOrEmpty(s) || s.length() <= len) {
            ret = s;
        } else {
            ret = s.substring(0, len);
        }

        return ret;
    }

    public static String[] split(String s, String splid) {

        if (StringUtil.isNullOrEmpty(s)) {
            return new String[0];
        } else {
            // splid is a regular expression, so a literal "." or "|" must be escaped.
            return s.split(splid);
        }

    }

    /**
     * 连接字符串，跳过为null或空的项；values为null时返回null
     * @param values
     * @return
     */
    public static String concat(String... values) {
        String result = null;

        // Null varargs give null and zero values give ""; otherwise null and empty items are
        // skipped.
        if (values == null) {
            result = null;
        } else if (values.length == 0) {
            result = "";
        } else {
            StringBuffer buffer = new StringBuffer();
            for (String value : values) {
                if (StringUtil.hasContent(value)) {
                    buffer.append(value);
                }
            }

            result = buffer.toString();
        }

        return result;
    }

    /**
     * 转换为面积
     * @param area
     * @return
     */
    public static String areaOf(BigDecimal area) {
        String result = "";

        if(area==null){
            return result;
        }

        // The "#.00" pattern always prints two decimals, uses the default locale's decimal
        // separator and drops a zero integer part, so 1234.5 gives "1234.50" and 0.5 gives ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        result = df.format(area);

        return result;
    }

    /**
     * 转换为金额
     * @param area
     * @return
     */
    public static String currencyOf(BigDecimal area) {
        String result = "";

        if(area==null){
            return result;
        }

        // Same formatting as areaOf.
        DecimalFormat df = new DecimalFormat("#.00");
        result = df.format(area);

        return result;
    }

}
