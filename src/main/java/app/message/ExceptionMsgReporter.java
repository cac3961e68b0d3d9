/*
 * Sends error reports as offline messages on a background thread. reportUncaughtException forwards
 * an uncaught-exception text kept in prefs, under a frequency limit, and clears it once the report
 * is queued.
 */
package app.message;

import android.text.TextUtils;

import java.util.HashMap;

import app.push.DependencyManager;
import app.report6.ReportManager;
import app.util2.Logger2;
import app.util2.ThreadPools;
import frequency.FrequencyStrategy;

public class ExceptionMsgReporter {
    /**
     * errCode is always sent, and errMsg only when non-empty. The work runs through
     * ThreadPools.executeAsync, so this returns before the report is made.
     */
    public static void reportError(final int errorCode, final String message) {
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("errCode", String.valueOf(errorCode));
                if (!TextUtils.isEmpty(message)) {
                    hashMap.put("errMsg", message);
                }
                ReportManager.getInstance().reportMessage(new OfflineMessage("00462|050", hashMap));
            }
        });
    }

    /**
     * Synchronized so two callers cannot both read the same stored text and report it twice before
     * it is cleared.
     */
    public static synchronized void reportUncaughtException() {
        try {
            String errorMsg = DependencyManager.getInstance().getPrefs().getUncaughtExceptionContent();
            Logger2.debugParts("ExceptionMsgReporter", " reportUncaughtException  ", " errorMsg= ", errorMsg);
            if (TextUtils.isEmpty(errorMsg)) {
                return;
            }
            // When the frequency strategy refuses, the text stays in prefs and can be sent on a
            // later call.
            if (!FrequencyStrategy.getInstance().tryIncrease(2)) {
                Logger2.debugParts("ExceptionMsgReporter", " reportUncaughtException  ", " increase= false ", " errorMsg= ", errorMsg);
                return;
            }
            reportError(5, errorMsg);
            // Cleared right after reportError only schedules the send, so the text is gone even if
            // the asynchronous report later fails.
            DependencyManager.getInstance().getPrefs().clearUncaughtExceptionContent();
        } catch (Throwable th) {
            Logger2.error("ExceptionMsgReporter", " reportUncaughtException ", th);
        }
    }
}
