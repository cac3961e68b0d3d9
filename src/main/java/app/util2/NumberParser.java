/*
 * Parses strings into primitives without throwing. A null or empty string returns the default at
 * once, and a parse failure is logged and also returns the default. Each single-argument method
 * delegates with a zero default.
 */
package app.util2;

import android.text.TextUtils;

public class NumberParser {

    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        boolean result = defaultValue;
        try {
            // Boolean.parseBoolean never throws and gives true only for "true" in any case, so
            // other text such as "yes" yields false even when the default is true.
            result = Boolean.parseBoolean(value);
        } catch (Exception e) {
            Logger2.errorWithCause("NumberUtil", "getBoolean() error:", e);
        }
        return result;
    }

    public static double parseDouble(String value) {
        return parseDoubleOr(value, 0.0D);
    }

    public static double parseDoubleOr(String value, double defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        double result = defaultValue;
        try {
            // Double.parseDouble trims surrounding whitespace and accepts exponents, so " 1e3 "
            // yields 1000.0.
            result = Double.parseDouble(value);
        } catch (Exception e) {
            Logger2.errorWithCause("NumberUtil", "getDouble() error:", e);
        }
        return result;
    }

    public static float parseFloat(String value) {
        return parseFloatOr(value, 0.0F);
    }

    public static float parseFloatOr(String value, float defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        float result = defaultValue;
        try {
            result = Float.parseFloat(value);
        } catch (Exception e) {
            Logger2.errorWithCause("NumberUtil", "getFloat() error:", e);
        }
        return result;
    }

    public static int parseInt(String value) {
        return parseIntOr(value, 0);
    }

    public static int parseIntOr(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        int result = defaultValue;
        try {
            // Integer.parseInt rejects whitespace, decimals and out-of-range values, so " 5",
            // "12.5" and "3000000000" all return the default.
            result = Integer.parseInt(value);
        } catch (Exception e) {
            // Logs the input string itself, not just the exception.
            Logger2.error("NumberUtil", "getInteger() Str:" + value + ",Exception:" + e.getMessage());
        }
        return result;
    }

    public static long parseLong(String value) {
        return parseLongOr(value, 0L);
    }

    public static long parseLongOr(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        long result = defaultValue;
        try {
            // Out-of-range input such as "9223372036854775808" returns the default.
            result = Long.parseLong(value);
        } catch (Exception e) {
            Logger2.error("NumberUtil", "getLong() Str:" + value + ",Exception:" +
                    e.getMessage());
        }
        return result;
    }
}
