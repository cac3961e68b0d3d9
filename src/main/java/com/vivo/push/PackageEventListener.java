package com.vivo.push;

/**
 * 包生命周期监听
 */
public interface PackageEventListener {
    /**
     * app升级
     * @param packageName 包名
     * @param userId 用户id
     */
    void onPackageReplaced(String packageName, int userId);

    /**
     * app被删除
     * @param packageName 包名
     * @param userId 用户id
     * @param hasData 是否是archive
     */
    void onPackageRemoved(String packageName, int userId, boolean hasData);

    /**
     * app数据被清理
     * @param packageName 包名
     * @param userId 用户id
     */
    void onPackageDataCleared(String packageName, int userId);

    /**
     * app已经安装完成
     * @param packageName 包名
     * @param userId 用户id
     * @param hasData 是否是archive
     */
    void onPackageAdded(String packageName, int userId, boolean hasData);
}
