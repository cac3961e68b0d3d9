package com.vivo.push.appinfo;

import java.util.HashSet;

/**
 * App lookups keyed by package name together with uid.
 */
public interface AppInfoQuery {

    /**
     * 获取应用版本信息
     *
     * @param pkg packageName
     * @param uid uid
     * @return appVersion
     */
    int getAppVersionCode(String pkg, int uid);

    /**
     * 获取应用信息
     *
     * @param pkg packageName
     * @param uid uid
     * @return AppInfo
     */
    AppInfo getAppInfo(String pkg, int uid);

    /**
     * 获取同一个uid下所有的packageName
     *
     * @param uid uid
     * @return packageNames
     */
    HashSet<String> getPackagesByUid(int uid);
}
