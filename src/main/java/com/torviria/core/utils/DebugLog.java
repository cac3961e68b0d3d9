/*
 * Sends log messages to VLog at debug, info and error levels, either with or without a
 * caller-supplied tag. Untagged variants look up the calling frame and prepend its class and
 * method names. Tagged variants add the tag to the fixed prefix instead. Every method first checks
 * the isLogCatBuffer gate and then calls checkBuildConfigVersions. On the first call made while
 * debugMode is true, that method writes out the LOG_TAG value of a fixed list of BuildConfig
 * classes.
 */
package com.torviria.core.utils;

import vivo.util.VLog;

public class DebugLog {

    /**
     * Read once when the class loads. It is true only when the system property holds exactly 1,
     * and an unset property counts as 0. It is public and non-final, so other code can change it
     * later; RoundRectPathUtils reads it to guard its own logging.
     */
    public static boolean debugMode = SystemPropertiesUtils.getInt("com.torviria.debug", 0) ==1;
    /**
     * Set before the version lines are written, so later calls skip them even if some lookups
     * fail.
     */
    private static boolean buildConfigVersionMark = false;
    /**
     * Checked first in every logging method; when false, the method returns before any caller
     * lookup or output.
     */
    private static boolean isLogCatBuffer = true;

    public static void logDebug(String msg) {
        if (!isLogCatBuffer) {
            return;
        }
        // Runs before the message is written, so the one-time version lines appear ahead of the
        // first message logged in debug mode.
        checkBuildConfigVersions();
        // caller of the logging method
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        // The prefix is built as class#method--> msg from the frame at index 3. If a wrapper
        // method sits between the real caller and this method, the line names the wrapper instead.
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(caller.getClassName()).append("#").append(caller.getMethodName()).append("--> ").append(msg);
        // Produces tag "TorviRia" with a message like "SomeClass#someMethod--> msg".
        VLog.d("TorviRia", logBuilder.toString());
    }

    public static void logDebugWithTag(String tag, String msg) {
        if (!isLogCatBuffer) {
            return;
        }
        checkBuildConfigVersions();
        // The tagged variants prefix the tag with "TorviRia/" and skip the stack-trace lookup.
        VLog.d("TorviRia/" + tag, msg);
    }

    public static void logError(String msg) {
        if (!isLogCatBuffer) {
            return;
        }
        checkBuildConfigVersions();
        // Same index-3 caller lookup as logDebug, so it only names the right frame when called
        // directly from the code being traced.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(caller.getClassName()).append("#").append(caller.getMethodName()).append("--> ").append(msg);
        VLog.e("TorviRia", logBuilder.toString());
    }

    public static void logErrorWithTag(String tag, String msg) {
        if (!isLogCatBuffer) {
            return;
        }
        checkBuildConfigVersions();
        VLog.e("TorviRia/" + tag, msg);
    }

    /**
     * Hands the exception to VLog together with the message under the prefixed tag. logThrowable
     * below does the same but accepts any Throwable, not only Exception subclasses.
     */
    public static void logException(String tag, String msg, Exception exception) {
        if (!isLogCatBuffer) {
            return;
        }
        checkBuildConfigVersions();
        VLog.e("TorviRia/" + tag, msg, exception);
    }

    public static void logThrowable(String tag, String msg, Throwable throwable) {
        if (!isLogCatBuffer) {
            return;
        }
        checkBuildConfigVersions();
        VLog.e("TorviRia/" + tag, msg, throwable);
    }

    public static void logInfo(String msg) {
        if (!isLogCatBuffer) {
            return;
        }
        checkBuildConfigVersions();
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append(caller.getClassName()).append("#").append(caller.getMethodName()).append("--> ").append(msg);
        VLog.i("TorviRia", logBuilder.toString());
    }

    public static void logInfoWithTag(String tag, String msg) {
        if (!isLogCatBuffer) {
            return;
        }
        checkBuildConfigVersions();
        VLog.i("TorviRia/" + tag, msg);
    }

    /**
     * Reads the static LOG_TAG field of the named class by reflection. A class or field that is
     * absent logs "aar version: null", since getStaticFieldValue returns null on any failure.
     */
    private static void logBuildConfigVersion(String buildConfigClassName) {
        try {
            Object logTagValue = ReflectionUtils.getStaticFieldValue(buildConfigClassName, "LOG_TAG");
            VLog.d("TorviRiaWidget", "aar version: " + logTagValue);
        } catch (Exception exception) {
            VLog.e("TorviRiaWidget", "error = " + exception);
        }
    }

    /**
     * Writes the version lines only when the flag is still clear and debugMode is true. While
     * debugMode is false the flag stays clear, so turning debugMode on later makes the next
     * logging call write them. Each class is looked up on its own, so an absent module does not
     * stop the rest.
     */
    private static void checkBuildConfigVersions() {
        if (!buildConfigVersionMark && debugMode) {
            buildConfigVersionMark = true;
            logBuildConfigVersion("com.torviria.core.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.responsive.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.button.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.selection.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.vclickdrawable.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.components.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.edittext.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.edittextlayout.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.drawable.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.navigation.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.sidenavigation.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.vlinearmenu.BuildConfig");
            logBuildConfigVersion("androidx.preference.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.vbadgedrawable.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.components.indexbar.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.listitem.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.pageindicator.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.recyclerview.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.scrollbar.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.vgearseekbar.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.recommend.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.sideslip.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.timepicker.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.tipscard.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.launchersplash.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.about.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.blank.BuildConfig");
            logBuildConfigVersion("com.vivo.privacycompliance.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.address.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.dialog.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.popup.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.sheet.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.snackbar.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.spinner.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.tipspopupwindow.BuildConfig");
            logBuildConfigVersion("com.vivo.widget.hover.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.guide.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.vcoordinatorlayout.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.vholdinglayout.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.search.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.tabs.BuildConfig");
            logBuildConfigVersion("com.torviria.widget.toolbar.BuildConfig");
        }
    }
}
