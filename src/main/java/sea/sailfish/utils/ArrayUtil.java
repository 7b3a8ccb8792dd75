/*
 * Linear membership test that tolerates nulls: a null array holds nothing, and a null element
 * matches only a null value.
 */
package sea.sailfish.utils;

public class ArrayUtil {

    public static boolean contains(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
