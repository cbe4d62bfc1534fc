package sdk.util;

import java.util.Random;

public class RandomNumberUtil {

    /**
     * Leading zeros are kept, and a count of zero or less yields an empty string.
     */
    public static String randomDigits(int count) {
        StringBuffer sb=new StringBuffer();
        String str="0123456789";
        Random r=new Random();
        for(int i=0;i<count;i++){
            int num=r.nextInt(str.length());
            sb.append(str.charAt(num));
        }
        return sb.toString();
    }
}
