package com.vivo.push.notice;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.pushcommon.util.reflect.UserHandleDelegate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.PushContext;
import app.engine.CoreTaskScheduler;
import app.observer.ProcessObserverManager;
import app.push.ListenerRegistry;
import app.util2.Logger2;
import dispatch.ClientCallback;
import push.noticeclick.NoticeClickMonitor;

/**
 * Push core's view of app processes, fed by ProcessObserverManager: which app is in the
 * foreground (and since when), which apps have a live process, and the package of a pid. A
 * foreground change is handed to the ForegroundChangeListeners, the ClientCallbacks and
 * NoticeClickMonitor.
 */
public class AbeProcessObserver implements ProcessObserverManager.ForegroundActivitiesListener,
        ProcessObserverManager.ProcessDiedListener {
    private static final String TAG = "AbeProcessObserver";
    /** Apps have uids from 10000 on; system processes below it need no package lookup. */
    private static final int APP_UID_LEVEL = 10000;
    /** System packages whose windows (e.g. a permission request) do not count as an app switch. */
    public static final Set<String> ANDROID_SYSTEM_PKG_NAMES = new HashSet<>(Arrays.asList("android",
            "com.android.systemui", "com.android.permissioncontroller", "com.android.packageinstaller"));

    private static volatile AbeProcessObserver instance;

    private final List<ForegroundChangeListener> foregroundChangeListeners = new CopyOnWriteArrayList<>();
    private final Set<IPushInterface.AppIdentity> survivePkgs = new HashSet<>();
    private final Map<Integer, String> pidPackages = new HashMap<>();
    private Context context;
    private volatile String currentForegroundPkg;
    private volatile int currentForegroundUserId;
    private volatile long foregroundSince;

    public interface ForegroundChangeListener {
        void onForegroundPkgChanged(String currentPkg, String previousPkg);
    }

    private AbeProcessObserver() {
    }

    public static AbeProcessObserver getInstance() {
        if (instance == null) {
            synchronized (AbeProcessObserver.class) {
                if (instance == null) {
                    instance = new AbeProcessObserver();
                }
            }
        }
        return instance;
    }

    public void register(Context context) {
        this.context = context.getApplicationContext();
        initSurvivePkgName();
        ProcessObserverManager.getInstance().addActivityListener(this, APP_UID_LEVEL, CoreTaskScheduler.getHandler());
        ProcessObserverManager.getInstance().addProcessDiedListener(this, APP_UID_LEVEL, CoreTaskScheduler.getHandler());
    }

    public void unregister() {
        ProcessObserverManager.getInstance().removeActivityListener(this);
    }

    public void registerForegroundChangeListener(ForegroundChangeListener listener) {
        if (listener != null && !foregroundChangeListeners.contains(listener)) {
            foregroundChangeListeners.add(listener);
        }
    }

    public void unregisterForegroundChangeListener(ForegroundChangeListener listener) {
        foregroundChangeListeners.remove(listener);
    }

    /**
     * Rebuilds the set of apps with a live process from the running processes.
     */
    public void initSurvivePkgName() {
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        try {
            Context ctx = context != null ? context : PushContext.getContext();
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            processes = am.getRunningAppProcesses();
        } catch (Exception e) {
            Logger2.logException(TAG, e);
        }
        synchronized (survivePkgs) {
            survivePkgs.clear();
            pidPackages.clear();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    int userId = UserHandleDelegate.getInstance().getUserId(info.uid);
                    if (info.pkgList == null) {
                        continue;
                    }
                    for (String pkg : info.pkgList) {
                        survivePkgs.add(new IPushInterface.AppIdentity(pkg, userId));
                    }
                    if (info.pkgList.length > 0) {
                        pidPackages.put(info.pid, info.pkgList[0]);
                    }
                }
            }
        }
        Logger2.info(TAG, "initSurvivePkgName size:", survivePkgs.size());
    }

    public boolean isSurviveByPkgName(IPushInterface.AppIdentity appIdentity) {
        synchronized (survivePkgs) {
            return appIdentity != null && survivePkgs.contains(appIdentity);
        }
    }

    public boolean checkAppForeground(IPushInterface.AppIdentity appIdentity) {
        return appIdentity != null && isForeground(appIdentity.getPackageName(), appIdentity.getUserId());
    }

    public boolean isForeground(String packageName, int userId) {
        return !TextUtils.isEmpty(packageName) && packageName.equals(currentForegroundPkg) && userId == currentForegroundUserId;
    }

    public String getCurrentForegroundPkgName() {
        return currentForegroundPkg;
    }

    public String getTopAppPkgName() {
        return currentForegroundPkg;
    }

    /** Milliseconds the current foreground app has stayed in front, 0 when none is known. */
    public long getCurrentForePkgStayTime() {
        return currentForegroundPkg == null ? 0L : SystemClock.elapsedRealtime() - foregroundSince;
    }

    public String getPackageByPidAndUid(int pid, int uid) {
        synchronized (survivePkgs) {
            return pidPackages.get(pid);
        }
    }

    /** Class name of the top activity of the top task, or null. */
    public static String getTopActivity(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            Logger2.logException(TAG, e);
        }
        return null;
    }

    @Override
    public void onForegroundActivitiesChanged(int pid, int uid, boolean foreground, String processName, String packageName, ComponentName activityComponent) {
        // The fallback observer passes the looked-up package in processName.
        String pkg = !TextUtils.isEmpty(packageName) ? packageName : processName;
        int userId = UserHandleDelegate.getInstance().getUserId(uid);
        NoticeClickMonitor.getInstance().onForegroundActivitiesChange(pid, uid, foreground, pkg,
                activityComponent != null ? activityComponent.getPackageName() : null);
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        synchronized (survivePkgs) {
            survivePkgs.add(new IPushInterface.AppIdentity(pkg, userId));
            pidPackages.put(pid, pkg);
        }
        if (!foreground || (pkg.equals(currentForegroundPkg) && userId == currentForegroundUserId)) {
            return;
        }
        String previous = currentForegroundPkg;
        currentForegroundPkg = pkg;
        currentForegroundUserId = userId;
        foregroundSince = SystemClock.elapsedRealtime();
        Logger2.info(TAG, "foreground ", previous, " -> ", pkg);
        for (ForegroundChangeListener listener : foregroundChangeListeners) {
            listener.onForegroundPkgChanged(pkg, previous);
        }
        IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(pkg, userId);
        for (ClientCallback callback : ListenerRegistry.getInstance().getClientCallbackCache().getItems()) {
            callback.onForegroundActivitiesChange(identity);
        }
    }

    @Override
    public void onProcessDied(int pid, int uid, String processName, String packageName) {
        synchronized (survivePkgs) {
            String pkg = pidPackages.remove(pid);
            if (TextUtils.isEmpty(pkg)) {
                pkg = !TextUtils.isEmpty(packageName) ? packageName : processName;
            }
            if (!TextUtils.isEmpty(pkg) && !pidPackages.containsValue(pkg)) {
                survivePkgs.remove(new IPushInterface.AppIdentity(pkg, UserHandleDelegate.getInstance().getUserId(uid)));
            }
        }
    }
}
