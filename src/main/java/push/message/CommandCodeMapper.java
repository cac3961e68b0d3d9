package push.message;

import android.text.TextUtils;

/**
 * Maps a request's "method" string to a command code, for callers that name the command instead of
 * sending the "command" int. The method is the code written as a decimal string; anything else
 * gives -1, which no command matches.
 */
public class CommandCodeMapper {

    public static int toCommandCode(String method) {
        if (TextUtils.isEmpty(method)) {
            return -1;
        }
        try {
            return Integer.parseInt(method.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
