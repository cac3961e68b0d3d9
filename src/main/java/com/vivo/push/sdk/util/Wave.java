/*
 * Signs request parameters and exposes three values through native methods in a shared library. A
 * signature takes the query values of a URL, optionally merged with POST values, and sorts them.
 * It joins each one after a colon, drops four-byte UTF-8 characters, hashes the text with the
 * native net routine, then prefixes "2|" and URL-encodes the result. The static load state is
 * shared by all callers and changes only inside the synchronized loadLibrary, which the static
 * initializer runs first.
 */
package com.vivo.push.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.Logger2;

public class Wave {
    private static final String TAG = "Wave";
    private static boolean loaded = false;
    /**
     * Counts real calls to System.loadLibrary, including the static initializer's; at five,
     * loadLibrary stops retrying.
     */
    private static int loadAttempts = 0;
    private static String loadError;

    public static String getFirstValue(Context context) {
        if (!loadLibrary()) {
            return "";
        }
        return arg0(context);
    }

    public static String getSecondValue(Context context) {
        if (!loadLibrary()) {
            return "";
        }
        return arg1(context);
    }

    public static String getThirdValue(Context context) {
        if (!loadLibrary()) {
            return "";
        }
        return arg2(context);
    }

    private static native String arg0(Context context);

    private static native String arg1(Context context);

    private static native String arg2(Context context);

    /**
     * Sorts in place, so the caller's list is reordered and parameter order cannot change the
     * signature; only values are signed, never keys. Example: [b, a] becomes [a, b] and is signed
     * as ":a:b". A null or empty list returns an empty string before any native code runs.
     */
    private static String buildSign(Context context, ArrayList<String> params, boolean isNet) {
        if (params == null || params.size() <= 0) {
            return "";
        }
        Collections.sort(params);
        String[] paramArray = new String[params.size()];
        for (int i = 0; i < params.size(); i++) {
            paramArray[i] = params.get(i);
        }
        return sign(context, isNet, paramArray);
    }

    /**
     * Null values count as empty, and the map's iteration order does not matter because buildSign
     * sorts the result.
     */
    private static ArrayList<String> collectParamValues(Map<String, String> params, boolean decode) {
        ArrayList<String> values = new ArrayList<>();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                if (decode) {
                    try {
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Values "a" and "b" yield ":a:b", and null values count as empty. The Throwable catch also
     * turns native failures, such as an unloaded library, into an empty string, since this path
     * never calls loadLibrary.
     */
    private static String sign(Context context, boolean isNet, Object... values) {
        if (context == null || values == null) {
            Logger2.logWarn(TAG, "getSign  params contains null!");
            return "";
        }
        try {
            StringBuffer buffer = new StringBuffer();
            for (Object value : values) {
                if (value == null) {
                    value = "";
                }
                buffer.append(":").append(value);
            }
            String signStr = stripFourByteChars(buffer.toString());
            // A native result of 12345 becomes "2|12345", which is encoded as "2%7C12345".
            return URLEncoder.encode("2|" + (isNet ? waveStringNet(context, signStr) : waveStringLauncher(context, signStr)), "utf-8");
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    // Drops four-byte UTF-8 sequences (lead byte 11110xxx) from the input.
    public static String stripFourByteChars(String input) {
        try {
            List<Byte> filtered = new ArrayList<>();
            byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
            int length = bytes.length;
            int i = 0;
            while (i < length) {
                byte b = bytes[i];
                // Mask 248 keeps the top five bits, and 240 there marks a four-byte lead byte.
                // With at least four bytes left the sequence is skipped (three here plus the
                // increment), so "a", a four-byte character and "b" give "ab". A lead byte nearer
                // the end is copied unchanged.
                if ((b & 248) != 240 || length - i < 4) {
                    filtered.add(Byte.valueOf(b));
                } else {
                    i += 3;
                }
                i++;
            }
            byte[] newBytes = new byte[filtered.size()];
            for (int j = 0; j < newBytes.length; j++) {
                newBytes[j] = filtered.get(j).byteValue();
            }
            return new String(newBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger2.logTrace(TAG, e.getMessage(), new Throwable());
            return "";
        }
    }

    public static String getSignForUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || context == null) {
            Logger2.logTrace(TAG, "url is empty ", new Throwable());
            return "";
        }
        return buildSign(context, parseQueryParams(url), true);
    }

    /**
     * POST values are signed raw while URL values are decoded by parseQueryParams, and both sets
     * are sorted together. A null map returns an empty string even if the URL has parameters, but
     * an empty map is accepted.
     */
    public static String getSignForPostUrl(Context context, String url, Map<String, String> postParams) {
        if (TextUtils.isEmpty(url) || context == null) {
            Logger2.logTrace(TAG, "url or sContext is empty ", new Throwable());
            return "";
        } else if (postParams == null) {
            Logger2.logTrace(TAG, "postParams is null", new Throwable());
            return "";
        } else {
            ArrayList<String> urlParams = parseQueryParams(url);
            ArrayList<String> list = collectParamValues(postParams, false);
            if (!(urlParams == null || urlParams.isEmpty())) {
                list.addAll(urlParams);
            }
            return buildSign(context, list, true);
        }
    }

    private static native long waveStringLauncher(Context context, String data);

    private static native long waveStringNet(Context context, String data);

    static {
        loadLibrary();
    }

    // Loads the native library, giving up after five attempts.
    public static synchronized boolean loadLibrary() {
        // Returns true at once after a success, and returns false without retrying after five
        // failures.
        if (loaded || loadAttempts >= 5) {
            return loaded;
        }
        loadAttempts++;
        try {
            System.loadLibrary("vivo_push_wave");
            loaded = true;
            loadError = null;
        } catch (Throwable e) {
            Logger2.logTrace(TAG, "load failed ", e);
            loaded = false;
            loadError = e.getMessage();
        }
        return loaded;
    }

    /**
     * Uses the text between the first and second "?", or the whole string when there is no "?". A
     * URL ending in "?" fails the split index and falls back to an empty query, and a query
     * without "=" gives an empty list.
     */
    private static ArrayList<String> parseQueryParams(String url) {
        String keyUrl;
        ArrayList<String> list = new ArrayList<>();
        if (url.contains("?")) {
            try {
                keyUrl = url.split("\\?")[1];
            } catch (Exception e) {
                e.printStackTrace();
                keyUrl = "";
            }
        } else {
            keyUrl = url;
        }
        if (!(TextUtils.isEmpty(keyUrl) || !keyUrl.contains("="))) {
            String[] pairs = keyUrl.split("&");
            Map<String, String> map = new HashMap<>();
            for (String pair : pairs) {
                String value;
                // Only the part after the first "=" counts: "k=v=w" gives "v", and "k=" or "k"
                // gives an empty value because split drops trailing empty strings.
                String[] parts = pair.split("=");
                if (parts.length > 1) {
                    if (TextUtils.isEmpty(parts[1])) {
                        parts[1] = "";
                    }
                    value = parts[1];
                    try {
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // A repeated key removes the first list entry equal to its recorded value and
                    // adds nothing, so "a=1&a=2&b=3" leaves only [3].
                    if (map.containsKey(parts[0])) {
                        list.remove(map.get(parts[0]));
                    } else {
                        list.add(value);
                    }
                    map.put(parts[0], value);
                } else if (parts.length == 1) {
                    if (map.containsKey(parts[0])) {
                        list.remove(map.get(parts[0]));
                    } else {
                        list.add("");
                    }
                    map.put(parts[0], "");
                }
            }
            map.clear();
        } else {
            Logger2.logWarn(TAG, "keyUrl is empty");
        }
        return list;
    }
}
