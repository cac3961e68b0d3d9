/*
 * Implements AppInfoQuery by checking arguments, forwarding each lookup to the IPushInterface
 * passed to the constructor and logging the result; it keeps no other state.
 */
package com.vivo.push.appinfo;

import android.text.TextUtils;

import com.vivo.push.IPushInterface;

import java.util.HashSet;

import app.util2.Logger2;

public class AppInfoQueryImpl implements AppInfoQuery {
    private static final String TAG = "AppInfoImpl";

    private IPushInterface pushInterface;

    public AppInfoQueryImpl(IPushInterface pushInterface) {
        this.pushInterface = pushInterface;
    }

    @Override
    public int getAppVersionCode(String pkg, int uid) {
        // An empty package name or a negative uid returns -2 without any lookup, which keeps it
        // distinct from the -1 below.
        if (TextUtils.isEmpty(pkg) || uid < 0) {
            Logger2.logParts(TAG, "getAppVersionCode input error packageName= ", pkg, " userId= ", uid);
            return -2;
        }
        AppInfo file = pushInterface.getAppInfo(pkg, uid);
        int versionCode;
        if (file != null) {
            versionCode = file.getVersionCode();
        } else {
            // Falls back to the archived record when no current one exists; -1 means both lookups
            // returned null.
            file = pushInterface.getArchivedAppInfo(pkg, uid);
            versionCode = file == null ? -1 : file.getVersionCode();
        }
        Logger2.logParts(TAG, "getAppVersionCode = ", versionCode);
        return versionCode;
    }

    @Override
    public AppInfo getAppInfo(String pkg, int uid) {
        if (TextUtils.isEmpty(pkg) || uid < 0) {
            Logger2.logParts(TAG, "getAppInfo input error packageName= ", pkg, " userId= ", uid);
            return null;
        }
        AppInfo file = pushInterface.getAppInfo(pkg, uid);
        Logger2.logParts(TAG, "getAppInfo = ", file);
        return file;
    }

    @Override
    public HashSet<String> getPackagesByUid(int uid) {
        // The uid is forwarded unchecked and a null set is returned as is, with the log showing a
        // size of 0 for null.
        HashSet<String> set = pushInterface.getPackagesByUid(uid);
        Logger2.logParts(TAG, "getPackagesByUid size ", set == null ? 0 : set.size());
        return set;
    }
}
