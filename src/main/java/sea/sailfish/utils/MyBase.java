/*
 * Decodes URL-safe Base64 text into a String, and returns null for null input.
 */
package sea.sailfish.utils;

import android.util.Base64;

public class MyBase
{

    public static String UrlDecode(String input)
    {

        String urlToDecode = input;

        if(input!=null &&input!="") {

            urlToDecode = urlToDecode.replace('-', '+'); // 62nd char of encoding
            urlToDecode = urlToDecode.replace('_', '/'); // 63rd char of encoding

            // Pad with trailing '='s
            int paddings = urlToDecode.length() % 4;
            // Padding restores a length divisible by four: a length-6 string gets "==" appended,
            // since 6 % 4 is 2.
            if (paddings > 0) {
                urlToDecode += "====".substring(paddings);
            }

            byte[] data = android.util.Base64.decode(urlToDecode.getBytes(), Base64.DEFAULT);

            // The bytes become a String using the platform default charset.
            return new String(data);
        }
        return null;
    }


}
