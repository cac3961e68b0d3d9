/*
 * Encrypts a string's UTF-8 bytes to text through the SecurityKeyCipher instance built from the
 * context and a fixed config string; any failure is logged and returns an empty string.
 */
package app.crypto;

import android.content.Context;

import app.util2.Logger2;

import com.vivo.seckeysdk.SecurityKeyCipher;

public class SecKeyCoder {
    public static String encrypt(Context context, String input) {
        try {
            return SecurityKeyCipher.getInstance(context, "AAAAgAAAAADxLV3UAAEAAAAEDmZvckNvbnN0cnVjdG9yFGNvbS52aXZvLnB1c2hzZXJ2aWNlEHNEZVNBUDc1YjlNR3dvWm0JRW5mb3JjaW5nLXsicHJvdGVjdGlvblRocmVhZE1vZGUiOjEsInNlY3VyaXR5TW9kZSI6MTk1fQA").aesEncryptToString(input.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger2.logException("SecKeySDKCoder", e);
            return "";
        }
    }
}
