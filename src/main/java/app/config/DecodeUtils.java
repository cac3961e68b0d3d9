/*
 * Produces lowercase hex SHA-256 digests of a bitmap's raw pixel bytes, a string's UTF-8 bytes, or
 * a byte array. The two wrappers return an empty string for null or empty input and otherwise
 * delegate to sha256Hex.
 */
package app.config;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util2.Logger2;

public class DecodeUtils {
    /**
     * 计算 Bitmap 的哈希值。
     *
     * @param bitmap 要计算哈希的 Bitmap
     * @return Bitmap 的哈希值
     */
    public static String hashBitmap(Bitmap bitmap) {
        String hashValue = "";
        if (bitmap == null) {
            return hashValue;
        }

        // The buffer is sized by getByteCount, so copyPixelsToBuffer fills it exactly. The hash
        // covers raw pixels in the bitmap's own config, so the same image stored in different
        // configs hashes differently.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] pixels = buffer.array();
        hashValue = sha256Hex(pixels);

        return hashValue;
    }

    /**
     * 计算字符串的哈希值。
     *
     * @param input 要计算哈希的字符串
     * @return 字符串的哈希值
     */
    public static String hashString(String input) {
        String hashValue = "";
        if (TextUtils.isEmpty(input)) {
            return hashValue;
        }
        hashValue = sha256Hex(input.getBytes(StandardCharsets.UTF_8));

        return hashValue;
    }

    /**
     * 计算字节数组的哈希值。
     *
     * @param input 要计算哈希的字节数组
     * @return 字节数组的哈希值
     */
    public static String sha256Hex(byte[] input) {
        // This stays empty if SHA-256 is unavailable, so the method then returns an empty string
        // instead of throwing.
        byte[] raw = new byte[0];

        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            raw = messageDigest.digest(input);
        } catch (final NoSuchAlgorithmException e) {
            Logger2.logException("DecodeUtils", e);
        }

        final StringBuilder hex = new StringBuilder(2 * raw.length);
        for (final byte b : raw) {
            // Masking gives a value from 0 to 255, and values below 0x10 get a leading zero so
            // every byte becomes two hex digits. For example, 0x0A becomes "0a", and a full digest
            // is 64 characters.
            final int unsignedValue = b & 0xFF;
            if (unsignedValue < 0x10) {
                hex.append(0);
            }
            hex.append(Integer.toHexString(unsignedValue));
        }
        return hex.toString();
    }
}
