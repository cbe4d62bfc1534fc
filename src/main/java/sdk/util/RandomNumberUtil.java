/*
 * Builds a string of count random decimal digits, each drawn uniformly from 0-9 with a fresh
 * java.util.Random. Leading zeros are kept (for example "0371"), and a count of 0 or less gives
 * "".
 */
package sdk.util;

import java.util.Random;

public class RandomNumberUtil {

    public static String randomDigits(int count) {
        StringBuffer sb=new StringBuffer();
        String digits="0123456789";
        Random random=new Random();
        for(int i=0;i<count;i++){
            int index=random.nextInt(digits.length());
            sb.append(digits.charAt(index));
        }
        return sb.toString();
    }
}
