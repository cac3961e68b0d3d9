/*
 * Produces uppercase hexadecimal strings from byte arrays and computes a SHA-256 hex digest of
 * text.
 */
package app.util;

import android.text.TextUtils;

import java.security.MessageDigest;

public class HashUtil {

    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

    public static String toHex(byte[] digest) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            sb.append(byteToHex(digest[i]));
        }
        return sb.toString();
    }

    /**
     * Negative bytes are shifted into 0..255 before splitting into two nibbles. -86 becomes 170,
     * digits 10 and 10, giving "AA"; 10 gives "0A".
     */
    public static String byteToHex(byte b) {
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    /**
     * sha256加密
     */
    public static String sha256(String target) {
        // Empty or null input, and any digest failure, yield an empty string. getBytes uses the
        // platform default charset, so for non-ASCII text the digest depends on it. A successful
        // result is 64 uppercase hex characters.
        String result = "";
        if (!TextUtils.isEmpty(target)) {
            try {
                //取得SHA256对象
                MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
                //开始加密
                byte[] md = mDigest.digest(target.getBytes());
                result = toHex(md);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
