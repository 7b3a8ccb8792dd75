/*
 * Checks and masks mainland phone numbers; matches() covers the whole string, so isValid needs
 * exactly 11 digits: a 1, then 3 to 9, then nine more.
 */
package sea.sailfish.utils;

/**
 * 手机号校验和遮挡
 */
public class PhoneNoUtil {

    /**
     * 11位大陆手机号；null为无效
     */
    public static boolean isValid(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 13812345678得到138****5678；不足11位的原样返回
     */
    public static String phoneMask(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
