/*
 * Static helpers; `encodeByMd5` hashes a string with MD5 and returns the digest as hex via
 * `HashUtil`.
 */
package com.vivo.push;

import java.security.MessageDigest;

import app.util2.Logger2;
import config.ChannelConfig;
import app.util.HashUtil;

public class MultiChannelUtil {

    public static ChannelConfig getConfig() {

        return null;

    }

    /**
     * 计算MD5摘要
     * @param source 源字符
     * @return String
     */
    @Deprecated
    public static String encodeByMd5(String source) {
        // Null input, or any exception from the digest, yields an empty string. `getBytes()` uses
        // the platform default charset, so the same text can hash differently on devices with
        // different defaults.
        String out = "";
        if (source != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                byte[] byteArray = messageDigest.digest(source.getBytes());
                out = HashUtil.toHex(byteArray);
            } catch (Exception e) {
                Logger2.error("MultiChannelUtil", "encodeByMD5 error", e);
                out = "";
            }
        }
        return out;
    }
}
