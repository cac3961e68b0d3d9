/*
 * Static wrappers over VLog. The untagged debug, info, warn and error methods put a shared prefix
 * before each message, while the Tagged variants use the TagSource's tag instead.
 */
package analysis;

import core.TagSource;
import vivo.util.VLog;

public class Logger {
    /**
     * Used by every untagged call until setPrefix changes it; it starts as "Unknown".
     */
    private static String prefix ="Unknown";

    public static void setPrefix(String pfx) {
        prefix =pfx;
    }

    public static void logDebug(String tag, String msg) {  VLog.d(tag,prefix + ": " + msg); }

    /**
     * Unlike the other untagged methods, this one adds no prefix to the message.
     */
    public static void logException(String tag, String msg, Throwable throwable) {
        VLog.e(tag,msg,throwable);
    }

    public static void logDebugTagged(String tag, TagSource msgSrc, String msg)
    { VLog.d(tag,msgSrc.getTag() + ": " + msg); }

    public static void logExceptionTagged(String tag, TagSource msgSrc, String msg, Throwable throwable) {
        VLog.e(tag,msgSrc.getTag() + ": " + msg,throwable);
    }

    public static void logInfo(String tag, String msg) { VLog.i(tag,prefix + ": " + msg); }

    public static void logInfoTagged(String tag, TagSource msgSrc, String msg)
    { VLog.i(tag,msgSrc.getTag() + ": " + msg); }

    public static void logWarn(String tag, String msg) { VLog.w(tag,prefix + ": " + msg); }

    public static void logWarnTagged(String tag, TagSource msgSrc, String msg) { VLog.w(tag,msgSrc.getTag() + ": " + msg); }

    public static void logError(String tag, String msg) {
            VLog.e(tag,prefix + ": " + msg);
    }

    public static void logErrorTagged(String tag, TagSource msgSrc, String msg) {
            VLog.e(tag,msgSrc.getTag() + ": " + msg);
    }
}
