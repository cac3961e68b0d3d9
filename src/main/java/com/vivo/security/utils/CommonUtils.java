/*
 * Builds and splits URL query text: joins a map into '&'-separated key=value pairs, optionally
 * sorted and URL-encoded, appends pairs to a URL's existing query, cuts a URL at its first '?',
 * and parses a query back into a map. The methods share no state and none of them decodes
 * percent-escapes.
 */
package com.vivo.security.utils;

import android.text.TextUtils;

import com.vivo.security.MobileAgentManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class CommonUtils {

    /**
     * Returns the URL's query text followed by each entry as key=value, joined by '&' in map
     * iteration order with no encoding; the part before '?' is dropped. Example: "h?x=1" with
     * {y=2} gives "x=1&y=2".
     */
    public static String encodeParameters(String url, Map<String, String> param){
            StringBuilder builder = new StringBuilder();
        if(!TextUtils.isEmpty(url) && url.contains("?")) {
            // The -1 limit keeps the trailing empty piece, so a URL ending in '?' yields an empty
            // query instead of a missing index.
            String originalParams = url.split("[?]", -1)[1];
            builder.append(originalParams);
        }
        if (null != param && !param.isEmpty()) {
            if (builder.length() != 0) {
                builder.append('&');
            }
            Set<Map.Entry<String, String>> entries = param.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            int location = builder.length();
            if (0 != location) {
                builder.deleteCharAt(location - 1);
            }
        }
        return builder.toString();
    }

    /**
     * Returns the text before the first '?', or the input unchanged when it is null, empty or has
     * no '?'.
     */
    public static String getBaseUrl(String url) {
        if(!TextUtils.isEmpty(url) && url.contains("?")) {
            return url.split("[?]")[0];
        }
        return url;
    }

    /**
     * Sorting uses natural String order; only non-empty values are encoded, keys never. Example
     * with needEncode: {a="x y"} joins to "a=x+y", which the final step turns into "a%3Dx%2By"; an
     * empty map gives an empty string.
     */
    public static String joinMapString_new(Map<String, String> map, boolean sort, boolean needEncode) throws UnsupportedEncodingException {
        List<String> keylist = new ArrayList<>(map.keySet());
        if (sort) {
            Collections.sort(keylist);
        }

        String data = "";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < keylist.size(); i++) {
            String key = keylist.get(i);
            String value = map.get(key);

            if (needEncode && !TextUtils.isEmpty(value)) {
                value = URLEncoder.encode(value, "utf-8");
            }

            if (i == keylist.size() - 1) {
                b.append(key + "" + "=" + value + "");
            } else {
                b.append(key + "" + "=" + value + "" + "&");
            }

            data = b.toString();
        }

        // 对拼接后的整体数据再进行一次utf-8的url编码
        data = URLEncoder.encode(data, "utf-8");

        return data;
    }

    /**
     * 只对键和值分别进行urlencode，不对拼接后的数据整体编码。
     */
    public static String joinMapString_old(Map<String, String> map, boolean sort, boolean needEncode) throws UnsupportedEncodingException {
        List<String> keylist = new ArrayList<>(map.keySet());
        if (sort) {
            Collections.sort(keylist);
        }

        String data = "";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < keylist.size(); i++) {
            String key = keylist.get(i);
            String value = map.get(key);

            // Keys and values are encoded separately, so an '&' or '=' inside them becomes %26 or
            // %3D and is not read as a separator; null or empty ones go in as they are.
            if (needEncode) {
                if (!TextUtils.isEmpty(key)) {
                    key = URLEncoder.encode(key, "utf-8");
                }
                if (!TextUtils.isEmpty(value)) {
                    value = URLEncoder.encode(value, "utf-8");
                }
            }

            if (i == keylist.size() - 1) {
                b.append(key + "" + "=" + value + "");
            } else {
                b.append(key + "" + "=" + value + "" + "&");
            }

            data = b.toString();
        }
        return data;
    }

    /**
     * Returns null for null or empty input. Each '&' piece splits at its first '=' only, so values
     * may contain '=' and "a=" gives an empty value; a repeated key keeps its last value. A piece
     * without '=' stops parsing and is logged, returning the pairs read so far: "a=1&b&c=2" gives
     * {a=1}.
     */
    public static HashMap<String, String> parseRequestParams(String httpParams) {
        HashMap<String, String> param = null;
        if (!TextUtils.isEmpty(httpParams)) {
            param = new HashMap<String, String>();
            Scanner scanner = null;
            try {
                scanner = new Scanner(httpParams);
                scanner.useDelimiter("&");
                while (scanner.hasNext()) {
                    String[] nameValue = scanner.next().split("=", 2);
                    if (nameValue.length != 2) {
                        throw new IllegalArgumentException("bad parameter");
                    }
                    param.put(nameValue[0], nameValue[1]);
                }
            } catch (Exception e) {
                SLog.e(MobileAgentManager.TAG, "parseRequestParams", e);
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }
        }
        return param;
    }

    /**
     * param must not be null; an empty map gives an empty string.
     */
    public static String encodeParameters(Map<String, String> param) {
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, String>> entries = param.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }

        int location = builder.length();
        if (0 != location) {
            builder.deleteCharAt(location - 1);
        }
        return builder.toString();
    }
}
