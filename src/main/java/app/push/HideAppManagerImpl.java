/*
 * Keeps an in-memory set of (package, user id) pairs that the system reports as hidden and answers
 * whether an app is private. initAppList rebuilds the set from a hidden-applications query on the
 * PackageManager, reached by reflection, then adds clone-space entries. After that, tryHideApp,
 * hideApp, unhideApp and handleVhAction add or drop single pairs. Per-app hidden flags are read
 * and written through other reflected PackageManager methods, and reflection failures are printed
 * or logged and turned into fallback values instead of thrown. The set is guarded by this object's
 * lock.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.notice.AbeProcessObserver;
import com.vivo.push.restructure.PushCoreController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util2.Logger2;

/**
 * Holds the (package, user id) pairs treated as private. Every method that reads or changes the
 * set is synchronized, except the callers that delegate to synchronized helpers.
 */
public class HideAppManagerImpl implements HideAppManager {
    /**
     * Read and written only inside synchronized methods, so every access holds this object's lock.
     */
    private final Set<IPushInterface.AppIdentity> hiddenApps = new HashSet();

    private synchronized void addHideApp(String pkgName, int userId) {
        IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(pkgName, userId);
        // Invalid identities are ignored without logging.
        if (!appIdentity.isValid()) {
            return;
        }
        this.hiddenApps.add(appIdentity);
        Logger2.d("HideAppManager", "addHideApp pkgName= " + pkgName + " userId=" + userId);
    }

    /**
     * Asks the PackageManager for the package's hidden flag through a reflected one-argument
     * method, with no user id. A missing method, an access failure, a throwing call or a null
     * result all leave -1, which callers read as an unknown flag.
     */
    private int queryVHiddenFlag(String pkgName) {
        PackageManager packageManager = PushCoreController.getInstance().getContext().getPackageManager();
        int vHiddenFlag = -1;
        try {
            Method getVHiddenApplicaiton = packageManager.getClass().getDeclaredMethod("getVHiddenApplicaiton", new Class[]{String.class});
            getVHiddenApplicaiton.setAccessible(true);
            vHiddenFlag = ((Integer) getVHiddenApplicaiton.invoke(packageManager, new Object[]{pkgName})).intValue();
            Logger2.d("HideAppManager", "vHiddenFlag=" + vHiddenFlag);
            return vHiddenFlag;
        } catch (Exception e) {
            Logger2.exception("HideAppManager", "getAppVHiddenFlag pkgName=" + pkgName, e);
            return vHiddenFlag;
        }
    }

    /**
     * Per-user variant of queryVHiddenFlag that calls the two-argument reflected method; the same
     * failures also yield -1.
     */
    private int queryVHiddenFlagForUser(String pkgName, int userId) {
        PackageManager packageManager = PushCoreController.getInstance().getContext().getPackageManager();
        int vHiddenFlag = -1;
        try {
            Method getVHiddenApplicaiton = packageManager.getClass().getDeclaredMethod("getVHiddenApplicaiton", new Class[]{String.class, Integer.TYPE});
            getVHiddenApplicaiton.setAccessible(true);
            vHiddenFlag = ((Integer) getVHiddenApplicaiton.invoke(packageManager, new Object[]{pkgName, Integer.valueOf(userId)})).intValue();
            Logger2.d("HideAppManager", "vHiddenFlag=" + vHiddenFlag);
            return vHiddenFlag;
        } catch (Exception e) {
            Logger2.exception("HideAppManager", "getAppVHiddenFlag pkgName=" + pkgName, e);
            return vHiddenFlag;
        }
    }

    /**
     * Adds the apps from the two-argument hidden-applications query to the given set, but only
     * when this process runs as user 0; any other user returns at once. A failed or null query
     * adds nothing. Each ApplicationInfo uid is turned into a user id by the push callback before
     * the pair is formed.
     */
    private synchronized void initClonePrivateApps(Set<IPushInterface.AppIdentity> hideApps) {
        int myUserId = PushInterfaceManager.getInstance().getMyUserId();
        if (myUserId != 0) {
            Logger2.d("HideAppManager", "initClonePrivateApp myUserId=" + myUserId);
            return;
        }
        PackageManager packageManager = PushCoreController.getInstance().getContext().getPackageManager();
        List<ApplicationInfo> HiddenApps = new ArrayList();
        try {
            Method getAllHiddenApplications = packageManager.getClass().getDeclaredMethod("getAllHiddenApplications", new Class[]{Integer.TYPE, Integer.TYPE});
            getAllHiddenApplications.setAccessible(true);
            HiddenApps = (List) getAllHiddenApplications.invoke(packageManager, new Object[]{Integer.valueOf(14), Integer.valueOf(999)});
        } catch (Throwable th) {
            Logger2.exception("HideAppManager", "initClonePrivateApp Throwable ", th);
        }
        if (!(HiddenApps == null || HiddenApps.isEmpty())) {
            int i = 0;
            while (i < HiddenApps.size()) {
                // Null entries and entries with an empty package name are skipped.
                if (!(HiddenApps.get(i) == null || TextUtils.isEmpty(HiddenApps.get(i).packageName))) {
                    ApplicationInfo info = HiddenApps.get(i);
                    hideApps.add(new IPushInterface.AppIdentity(info.packageName, DependencyManager.getInstance().getPushCallback().getUserId(info.uid)));
                }
                i++;
            }
        }
        Logger2.d("HideAppManager", " hideAppsClone.size=" + this.hiddenApps.size());
    }

    /**
     * Decides whether the system already flags the app as hidden. The per-user flag is read first;
     * if it is -1 and the user id is not 999, the package-only flag is tried. Flag 1 and the
     * failure value -1 both count as hidden, so a lookup that fails everywhere returns true.
     * Example: per-user -1 then fallback 0 gives false; per-user 2 gives false with no fallback.
     */
    private boolean isHiddenAppFlag(String pkgName, int userId) {
        int vHiddenFlag = queryVHiddenFlagForUser(pkgName, userId);
        if (vHiddenFlag == -1 && userId != 999) {
            vHiddenFlag = queryVHiddenFlag(pkgName);
        }
        if (vHiddenFlag == 1 || vHiddenFlag == -1) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of addHideApp: invalid identities are ignored, and removing a pair that is absent
     * changes nothing.
     */
    private synchronized void removeHideApp(String pkgName, int userId) {
        IPushInterface.AppIdentity appIdentity = new IPushInterface.AppIdentity(pkgName, userId);
        if (!appIdentity.isValid()) {
            return;
        }
        this.hiddenApps.remove(appIdentity);
        Logger2.d("HideAppManager", "removeHideApp pkgName= " + pkgName + " userId=" + userId);
    }

    /**
     * Writes flag value 4 for the package and user through a reflected three-argument method and
     * returns that call's result. Every failure, including a null result, prints the stack trace
     * and returns false.
     */
    private boolean setVHiddenFlag(String pkgName, int userId) {
        PackageManager packageManager = PushCoreController.getInstance().getContext().getPackageManager();
        try {
            Method setVHiddenApplicaiton = packageManager.getClass().getDeclaredMethod("setVHiddenApplicaiton", new Class[]{String.class, Integer.TYPE, Integer.TYPE});
            setVHiddenApplicaiton.setAccessible(true);
            return ((Boolean) setVHiddenApplicaiton.invoke(packageManager, new Object[]{pkgName, Integer.valueOf(4), Integer.valueOf(userId)})).booleanValue();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
            return false;
        } catch (InvocationTargetException e3) {
            e3.printStackTrace();
            return false;
        } catch (Exception e4) {
            e4.printStackTrace();
            return false;
        }
    }

    /**
     * A fresh AppIdentity is built for the lookup, so membership depends on AppIdentity's equals
     * and hashCode.
     */
    @Override // app.push.HideAppManager
    public synchronized boolean isPrivate(String pkgName, int userId) {
        boolean contains;
        IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(pkgName, userId);
        contains = this.hiddenApps.contains(identity);
        if (contains) {
            Logger2.d("HideAppManager", pkgName + " is Private");
        }
        return contains;
    }

    /**
     * The contents are replaced only when the one-argument query returns a non-empty list; on
     * failure, null or empty the old entries stay. Clone entries are then added on top through
     * initClonePrivateApps, which re-enters this lock; Java monitors allow that.
     */
    @Override // app.push.HideAppManager
    public synchronized void initAppList() {
        PackageManager packageManager = PushCoreController.getInstance().getContext().getPackageManager();
        List<ApplicationInfo> HiddenApps = new ArrayList();
        try {
            Method getAllHiddenApplications = packageManager.getClass().getDeclaredMethod("getAllHiddenApplications", new Class[]{Integer.TYPE});
            getAllHiddenApplications.setAccessible(true);
            HiddenApps = (List) getAllHiddenApplications.invoke(packageManager, new Object[]{Integer.valueOf(14)});
        } catch (Throwable th) {
            Logger2.exception("HideAppManager", "initAppList Throwable ", th);
        }
        if (!(HiddenApps == null || HiddenApps.isEmpty())) {
            this.hiddenApps.clear();
            for (int i = 0; i < HiddenApps.size(); i++) {
                if (!(HiddenApps.get(i) == null || TextUtils.isEmpty(HiddenApps.get(i).packageName))) {
                    ApplicationInfo info = HiddenApps.get(i);
                    IPushInterface.AppIdentity identity = new IPushInterface.AppIdentity(info.packageName, DependencyManager.getInstance().getPushCallback().getUserId(info.uid));
                    this.hiddenApps.add(identity);
                }
            }
        }
        initClonePrivateApps(this.hiddenApps);
        Logger2.d("HideAppManager", "hideAppSet.size=" + this.hiddenApps.size());
    }

    /**
     * Delegates entirely to AbeProcessObserver; neither the set nor the lock is involved.
     */
    @Override // app.push.HideAppManager
    public boolean isSurvive(IPushInterface.AppIdentity appIdentity) {
        return AbeProcessObserver.getInstance().isSurviveByPkgName(appIdentity);
    }

    /**
     * Resolves which activity answers the home intent and returns true only when it is one of two
     * fixed launcher package-and-class pairs. Any exception, including one from a null resolve
     * result, is logged and yields false.
     */
    @Override // app.push.HideAppManager
    public boolean isPrivateSystemLaunch() {
        Context context = PushCoreController.getInstance().getContext();
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addCategory("android.intent.category.HOME");
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 65536);
            if ("com.bbk.launcher2".equals(resolveInfo.activityInfo.packageName) && "com.bbk.virtualsystem.VirtualSystemLauncher".equals(resolveInfo.activityInfo.name)) {
                return true;
            }
            if (!"com.vivo.privacylauncher".equals(resolveInfo.activityInfo.packageName) || !"com.vivo.privacylauncher.VirtualSystemLauncher".equals(resolveInfo.activityInfo.name)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger2.exception("HideAppManager", "isPrivateSystemLaunch error:", e);
            return false;
        }
    }

    /**
     * Adds the pair only when isHiddenAppFlag reports that the system does not flag it; a flag
     * lookup that fails entirely counts as hidden, so nothing is added.
     */
    @Override // app.push.HideAppManager
    public void hideApp(String pkgName, int userId) {
        if (!isHiddenAppFlag(pkgName, userId)) {
            addHideApp(pkgName, userId);
        }
    }

    /**
     * A missing vhAction extra defaults to "false"; only the exact string "true" removes the pair
     * and returns true.
     */
    @Override // app.push.HideAppManager
    public boolean handleVhAction(Intent intent, String pkgName, int userId) {
        String vhAction = intent.getExtras().getString("vhAction", "false");
        Logger2.d("HideAppManager", "isVhAction=" + vhAction);
        if (!vhAction.equals("true")) {
            return false;
        }
        removeHideApp(pkgName, userId);
        return true;
    }

    /**
     * Returns true at once unless the pair is in the set and its per-user flag reads 2. Otherwise
     * it writes flag 4, reads the flag again, and returns true only if it no longer reads 2: a
     * re-read of 4 gives true, a re-read of 2 gives false. No lock is held across these steps;
     * isPrivate takes it only briefly.
     */
    @Override // app.push.HideAppManager
    public boolean checkHiddenAppLaunchable(String pkgName, int userId) {
        if (!isPrivate(pkgName, userId) || !isVHiddenFlagSet(pkgName, userId)) {
            return true;
        }
        Logger2.d("HideAppManager", "隐藏应用未启动： " + pkgName);
        setVHiddenFlag(pkgName, userId);
        if (!isVHiddenFlagSet(pkgName, userId)) {
            return true;
        }
        Logger2.d("HideAppManager", "设置隐藏应用可启动未成功： " + pkgName);
        return false;
    }

    @Override // app.push.HideAppManager
    public void unhideApp(String pkgName, int userId) {
        removeHideApp(pkgName, userId);
    }

    /**
     * If the intent carries EXTRA_DATA_REMOVED as true, nothing is added and false is returned.
     */
    @Override // app.push.HideAppManager
    public boolean tryHideApp(Intent intent, String pkgName, int userId) {
        if (intent.getBooleanExtra("android.intent.extra.DATA_REMOVED", false)) {
            return false;
        }
        // Apps the system already flags as hidden, or whose flag cannot be read, are not added
        // either; true means the pair was added.
        if (isHiddenAppFlag(pkgName, userId)) {
            return false;
        }
        addHideApp(pkgName, userId);
        return true;
    }

    /**
     * Compares only the per-user flag with 2, so the failure value -1 reads as not set.
     */
    public boolean isVHiddenFlagSet(String pkgName, int userId) {
        return queryVHiddenFlagForUser(pkgName, userId) == 2;
    }
}
