package sea.sailfish.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumbericUtil
{
    public static double round2(double number)
    {
        // UP rounds away from zero at the second decimal: 2.341 gives 2.35 and -2.341 gives -2.35.
        // valueOf takes the double's shortest decimal form, so 2.35 stays 2.35.
        BigDecimal b = BigDecimal.valueOf(number);
        return b.setScale(2, RoundingMode.UP).doubleValue();
    }

    public static BigDecimal valueOfBigDecimal(String value){
        // Null or empty gives null. Other non-numeric text throws NumberFormatException.
        if(StringUtil.isNullOrEmpty(value))
            return null;
        return new BigDecimal(value);
    }

}
