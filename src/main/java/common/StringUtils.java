/*
 * Null-tolerant helpers for char sequences. contains turns the search text into a char array and
 * defers to containsAny, so it matches any single character rather than the whole substring.
 * countMatches counts non-overlapping occurrences through String.indexOf, and equalsAny compares
 * with equals.
 */
package common;

/**
 * String相关的工具类
 */
public final class StringUtils {
    /**
     * contains("hello", "xyz") is false, but contains("hello", "ox") is true because o alone
     * matches.
     */
    public static boolean contains(CharSequence cs, CharSequence searchChars) {
        if (searchChars == null) {
            return false;
        }
        return containsAny(cs, toCharArray2(searchChars));
    }

    public static boolean containsAny(CharSequence cs, char[] searchChars) {
        if (isEmpty(cs) || isEmptyArray(searchChars)) {
            return false;
        }
        int csLength = cs.length();
        int searchLength = searchChars.length;
        int csLast = csLength - 1;
        int searchLast = searchLength - 1;
        // Each text position is compared with every search char, and the method returns on the
        // first hit.
        for (int i = 0; i < csLength; i++) {
            char ch = cs.charAt(i);
            for (int j = 0; j < searchLength; j++) {
                if (searchChars[j] == ch) {
                    if (Character.isHighSurrogate(ch)) {
                        // A high surrogate at the end of the search array has no partner to
                        // compare, so it matches alone.
                        if (j == searchLast) {
                            return true;
                        }
                        // a high surrogate only counts when its low surrogate matches too
                        if (i >= csLast || searchChars[j + 1] != cs.charAt(i + 1)) {
                            continue;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static int countMatches(CharSequence str, CharSequence sub) {
        if (isEmpty(str) || isEmpty(sub)) {
            return 0;
        }
        int count = 0;
        int idx = 0;
        while (true) {
            int exceptionIndex = indexOfString(str, sub, idx);
            if (exceptionIndex != -1) {
                count++;
                // Resuming after the whole match keeps counts non-overlapping: "aaaa" with "aa"
                // gives 2, not 3.
                idx = exceptionIndex + sub.length();
            } else {
                return count;
            }
        }
    }

    public static boolean equalsAny(CharSequence string, CharSequence[] sequences) {
        // The only case that starts true is both inputs null. A null array with a non-null string
        // is false, and null entries match only a null string.
        boolean result = (string == null && sequences == null) ? true : false;
        if (sequences != null) {
            for (CharSequence actual : sequences) {
                result = result || (actual == null ? string == null : actual.equals(string));
            }
        }
        return result;
    }

    private static int indexOfString(CharSequence s, CharSequence subString, int startPos) {
        return s.toString().indexOf(subString.toString(), startPos);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    private static boolean isEmptyArray(char[] c) {
        return c == null || c.length == 0;
    }

    private static char[] toCharArray2(CharSequence cs) {
        if (cs instanceof String) {
            return ((String) cs).toCharArray();
        }
        // Copies char by char for sequences other than String, such as a StringBuilder.
        int sz = cs.length();
        char[] array = new char[cs.length()];
        for (int i = 0; i < sz; i++) {
            array[i] = cs.charAt(i);
        }
        return array;
    }
}
