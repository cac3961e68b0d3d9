/*
 * Reads manifest meta-data of a named package through the package manager delegate, looks up a
 * package's uid through the app info manager, and derives Android user ids from uids. getMyUserId
 * caches its answer in a static field so the process uid is parsed once; uidToUserId does the same
 * parse for any uid without caching.
 */
package app.config;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.push.appinfo.AppInfo;
import com.vivo.pushcommon.util.reflect.PackageManagerDelegate;

import app.info.AppInfoManager;
import app.util2.Logger2;

public class AppUtils {
    /**
     * -1 marks "not yet computed"; it also stays -1 if the parse in getMyUserId fails, so the next
     * call tries again.
     */
    private static int cachedUserId = -1;

    /**
     * Returns null for an empty package name, when the lookup throws (the error is logged), or
     * when the package has no meta-data. Flag 128 is PackageManager.GET_META_DATA, which is needed
     * for ApplicationInfo.metaData to be filled in.
     */
    private static Bundle getMetaData(String paramString) {
        if (!TextUtils.isEmpty(paramString)) {
            Object[] arrayOfObject;
            try {
                ApplicationInfo applicationInfo = PackageManagerDelegate.getInstance().getPackageManager(
                ).getApplicationInfo(paramString, 128);
                if (applicationInfo != null)
                    return applicationInfo.metaData;
            } catch (Exception exception) {
                arrayOfObject = new Object[2];
                arrayOfObject[0] = "getMetaData err!!!";
                arrayOfObject[1] = exception;
                Logger2.error("AppUtils", arrayOfObject);
            }
        }
        return null;
    }

    public static int getMyUserId() {
        if (cachedUserId != -1)
            return cachedUserId;
        int myUid = Process.myUid();
        try {
            // A uid below 100000 is left unchanged by the modulo and belongs to user 0. Otherwise
            // the last five decimal digits are dropped, so uid 1010123 gives "10" and user 10.
            if (myUid == myUid % 100000) {
                cachedUserId = 0;
            } else {
                String uidString = String.valueOf(myUid);
                cachedUserId = Integer.parseInt(uidString.substring(0, uidString.length() - 5));
            }
        } catch (Exception unused) {
            Object[] arrayOfObject = new Object[1];
            arrayOfObject[0] = "getMyUserId err!!!";
            Logger2.warn("AppUtils", arrayOfObject);
        }
        return cachedUserId;
    }

    /**
     * Returns the default when the package has no readable meta-data or the key is empty.
     * Otherwise Bundle.getInt also falls back to the default when the key is absent.
     */
    public static int getMetaDataInt(String paramString1, String paramString2, int paramInt) {
        Bundle bundle = getMetaData(paramString1);
        if (bundle != null && !TextUtils.isEmpty(paramString2))
            return bundle.getInt(paramString2, paramInt);
        return paramInt;
    }

    /**
     * Same fallbacks as getMetaDataInt, applied to a string value.
     */
    public static String getMetaDataString(String paramString1, String paramString2, String paramString3) {
        Bundle bundle = getMetaData(paramString1);
        if (bundle != null && !TextUtils.isEmpty(paramString2))
            return bundle.getString(paramString2, paramString3);
        return paramString3;
    }

    /**
     * Returns -1 for an empty package name, or when the app info manager has no entry for the
     * given int and package.
     */
    public static int getPackageUid(int paramInt, String paramString) {
        if (!TextUtils.isEmpty(paramString)) {
            AppInfo appInfo = AppInfoManager.getInstance().getAppInfo(paramInt, paramString);
            if (appInfo != null)
                return appInfo.getUid();
        }
        return -1;
    }

    /**
     * Uses the same digit split as getMyUserId but does not cache. For example, 10123 maps to 0
     * and 1110045 maps to 11. A parse failure is logged and reported as user 0.
     */
    public static int uidToUserId(int paramInt) {
        try {
            if (paramInt == paramInt % 100000)
                return 0;
            String uidString = Integer.toString(paramInt);
            return Integer.parseInt(uidString.substring(0, uidString.length() - 5));
        } catch (Exception exception) {
            Object[] arrayOfObject = new Object[1];
            arrayOfObject[0] = "uidToUserId err!!!";
            Logger2.warn("AppUtils", arrayOfObject);
            return 0;
        }
    }
}
