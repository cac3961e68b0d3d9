/*
 * Declares a six-level logging contract, from verbose to wtf, with a tag and a message for each
 * call.
 */
package app.push;

public interface LogPrinter {
    void logDebug(String tag, String msg);

    void logError(String tag, String msg);

    void logInfo(String tag, String msg);

    void logVerbose(String tag, String msg);

    void logWarn(String tag, String msg);

    void logWtf(String tag, String msg);
}
