/*
 * Installs itself as the process-wide handler for uncaught exceptions and remembers whichever
 * handler was installed before it. On a crash it may send a formatted crash log to a system
 * log-upload service, then reports the exception class to a crash monitor and flushes trace and
 * event data. Finally it either asks the push server to run a kill-process command or passes the
 * exception on to the previous handler. init must run before any crash so that the context and the
 * previous handler are set; one instance is created eagerly and shared.
 */
package com.vivo.push;

import android.app.ActivityManager;
import android.app.ApplicationErrorReport;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.format.Time;

import com.vivo.push.sdk.RequestPermissionsActivity;
import com.vivo.vivoannotations.NoPorGuard;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.util.List;

import app.push.command2.KillProcessCommand;
import app.push.DependencyManager;
import app.monitor2.CrashMonitor;
import app.logging.MsgTraceManager;
import app.util2.DeviceInfo;
import app.util2.Logger2;

@NoPorGuard
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Bounds how many links of the cause chain isSecurityException inspects, so a long or looping
     * chain cannot keep it walking.
     */
    private static final int MAX_THROWABLE_STACK = 5;
    private static final String TAG = "CrashHandler";
    private static final String USER_EXPERIENCE_IMPROVE_PLAN = "user_experience_improve_plan";
    private static final CrashHandler sInstance = new CrashHandler();
    private Context mContext;
    private CrashCallback mCrashCallback;
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

    public interface CrashCallback {
    }

    private CrashHandler() {
    }

    /**
     * Sends nothing unless the device check passes and the user setting read below equals 1; an
     * unset setting reads as 0 and counts as off.
     */
    private void dumpExceptionToServer(Throwable th) {
        if (!DeviceInfo.isVivoDevice()) {
            Logger2.info(TAG, " >> dumpExceptionToServer << device is not vivo");
            return;
        }
        if (Settings.System.getInt(this.mContext.getContentResolver(), USER_EXPERIENCE_IMPROVE_PLAN, 0) != 1) {
            Logger2.info(TAG, " >> dumpExceptionToServer << switch is close");
            return;
        }
        Logger2.info(TAG, " >> dumpExceptionToServer << switch is open");
        Intent intent = new Intent();
        ApplicationErrorReport.CrashInfo crashInfo = new ApplicationErrorReport.CrashInfo(th);
        Time time = new Time();
        time.set(System.currentTimeMillis());
        String packageName = this.mContext.getPackageName();
        String curProcessName = getCurProcessName(this.mContext);
        // Fallback when the package name is null or the lookup throws. For example, versionName
        // 1.2 with versionCode 5 gives "versionName = 1.2 versionCode = 5", while a null
        // versionName keeps the fallback and appends " versionCode = 5".
        String str2 = "version uncatchable";
        if (packageName != null) {
            try {
                PackageInfo packageInfo = this.mContext.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null && packageInfo.versionName != null) {
                    str2 = "" + "versionName = " + packageInfo.versionName;
                }
                str2 = str2 + " versionCode = " + (packageInfo != null ? packageInfo.versionCode : 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        String systemProperties = getSystemProperties("ro.build.version.bbk", "Unavailable");
        // One item per line: timestamp, build property, version text, exception class and message
        // split by a tab, throwing file and line split by a tab, then the stack trace.
        String str3 = "\n" + time.format("%Y-%m-%d %H:%M:%S") + "\n" + systemProperties + "\n" + str2 + "\n" + crashInfo.exceptionClassName + "\t" + crashInfo.exceptionMessage + "\n" + crashInfo.throwFileName + "\t" + crashInfo.throwLineNumber + "\n" + crashInfo.stackTrace + "\n";
        intent.setAction("com.bbk.iqoo.appanalysis.services.LogUploadService");
        intent.putExtra("log", str3);
        intent.putExtra("process_name", curProcessName);
        intent.putExtra("upload_log", true);
        intent.putExtra("iscancel", false);
        intent.setPackage("com.bbk.iqoo.logsystem");
        // When the crashing process has the same name as the package the intent targets, a
        // settings flag is written before the service is started.
        if (curProcessName != null && curProcessName.equalsIgnoreCase("com.bbk.iqoo.logsystem")) {
            Settings.System.putInt(this.mContext.getContentResolver(), "Logsystem_crashed", 1);
        }
        this.mContext.startService(intent);
    }

    private void dumpToMonitorCrashRate(Throwable th) {
        ApplicationErrorReport.CrashInfo crashInfo = new ApplicationErrorReport.CrashInfo(th);
        CrashMonitor crashMonitor = new CrashMonitor(this.mContext);
        crashMonitor.reportCrash(crashInfo.exceptionClassName);
    }

    /**
     * Returns null when the activity manager is missing, when the running-process list is null or
     * empty, or when no entry matches this process id.
     */
    public static String getCurProcessName(Context context) {
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null || runningAppProcesses.size() == 0) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            if (runningAppProcessInfo.pid == myPid) {
                return runningAppProcessInfo.processName;
            }
        }
        return null;
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    /**
     * Calls the non-public SystemProperties.get through reflection; a failed call, a null result
     * or an empty result all yield str2.
     */
    public static String getSystemProperties(String str, String str2) {
        String str3;
        try {
            str3 = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, str);
        } catch (Exception e) {
            e.printStackTrace();
            str3 = null;
        }
        return (str3 == null || str3.length() == 0) ? str2 : str3;
    }

    // Always treated as running on Android 6.0 or later.
    private static boolean isAboveAndroidSix() {
        return true;
    }

    /**
     * Checks the given throwable and at most four of its causes. A RuntimeException whose cause is
     * a SecurityException returns true on the second pass, while one six links deep returns false.
     */
    private boolean isSecurityException(Throwable th) {
        for (int i = 0; i < MAX_THROWABLE_STACK; i++) {
            if (th == null) {
                return false;
            }
            if (th instanceof SecurityException) {
                return true;
            }
            th = th.getCause();
        }
        return false;
    }

    public Thread.UncaughtExceptionHandler getDefaultUncaughtExceptionHandler() {
        return this.mDefaultUncaughtExceptionHandler;
    }

    public void init(Context context) {
        Logger2.infoArgs(TAG, "开始初始化 thread : ", Thread.currentThread());
        // The previous handler is captured before this one replaces it, so it can still be reached
        // later.
        this.mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.mContext = ContextDelegate.getContext(context);
    }

    public void setCrashCallback(CrashCallback crashCallback) {
    }

    public void uncaughtException(Thread thread, Throwable th) {
        Logger2.error(TAG, "uncaughtException thread : " + thread + "ex : ", th);
        try {
            // isAboveAndroidSix returns true, so the report is skipped only when a
            // SecurityException sits in the checked causes while a permission request is in
            // progress.
            if (!isAboveAndroidSix() || !isSecurityException(th) || !RequestPermissionsActivity.isRequestingPermissions()) {
                dumpExceptionToServer(th);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs in its own try so that a failed report still lets these three steps run; a throw in
        // one of them skips the ones after it.
        try {
            dumpToMonitorCrashRate(th);
            MsgTraceManager.getInstance().saveLocalToDb();
            DependencyManager.getInstance().getEventStore().onProcessCrash();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        th.printStackTrace();
        // A missing server config counts as enabled, so outside debug mode the kill path is taken
        // by default.
        boolean isOpenUncaughtExceptionHandler = DependencyManager.getInstance().getServerConfig() != null ? DependencyManager.getInstance().getServerConfig().isOpenUncaughtExceptionHandler() : true;
        Logger2.debugArgs(TAG, "mDefaultUncaughtExceptionHandler : ", this.mDefaultUncaughtExceptionHandler);
        // Either the kill command runs or the previous handler is called, never both; in debug
        // mode, or with the option off, the previous handler receives the crash.
        if (!Logger2.isDebugMode() && isOpenUncaughtExceptionHandler) {
            Logger2.info(TAG, " >> KillProcessCommand <<");
            try {
                PushServer.getInstance().startServiceForCommand(new KillProcessCommand());
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } else {
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.mDefaultUncaughtExceptionHandler;
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(thread, th);
            }
        }
    }
}
