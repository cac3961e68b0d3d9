package app.util2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Builds texts from parts and splits them again.
 */
public class StringUtils {
    /** All parts as text, one after another; arrays are taken part by part. */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            Logger2.append(sb, parts);
        }
        return sb.toString();
    }

    public static String format(Object... parts) {
        return concat(parts);
    }

    public static String join(Object... parts) {
        return concat(parts);
    }

    /** The pieces between the separators, empty for a null or empty text. */
    public static List<String> split(String text, String separator) {
        List<String> list = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return list;
        }
        for (String piece : text.split(Pattern.quote(separator))) {
            list.add(piece);
        }
        return list;
    }

    public static List<String> splitToList(String text, String separator) {
        return split(text, separator);
    }

    /** Each text as a number; one that is no number counts as 0. */
    public static long[] toLongArray(String[] texts) {
        if (texts == null) {
            return new long[0];
        }
        long[] values = new long[texts.length];
        for (int i = 0; i < texts.length; i++) {
            values[i] = NumberParser.parseLongOr(texts[i] == null ? null : texts[i].trim(), 0L);
        }
        return values;
    }
}
