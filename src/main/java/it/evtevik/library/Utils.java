package it.evtevik.library;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utils {
    public static String md5(String s) {
        try {

            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // Non-ASCII chars are encoded as '?', one byte per code point, so a surrogate pair gives
            // a single byte and the count is the array's, not s.length().
            byte[] bytes = s.getBytes(Charset.forName("US-ASCII"));
            digest.update(bytes, 0, bytes.length);
            byte[] messageDigest = digest.digest();

            // Create Hex String
            return String.format("%0" + (messageDigest.length << 1) + "x", new BigInteger(1, messageDigest));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    public static boolean isNullOrWhiteSpaces(String str) {
        // Only space characters count as blank; tabs and newlines do not.
        return ( str == null || str.replaceAll(" ", "").isEmpty() );
    }
    public static String stringFromTimeInterval(long interval) {
        // 125 gives "02:05". Minutes never roll into hours, so 3700 gives "61:40".
        long seconds = interval % 60;
        long minutes = interval / 60;

        return String.format(Locale.getDefault(),"%02d:%02d",minutes,seconds);
    }

    public static <T> T coalesce(T one, T two) {
        return one != null ? one : two;
    }
}
