package com.vivo.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.List;

/**
 * 按用户调用包管理相关API
 */
public interface UserPackageManager {

    /**
     * 当前启动的userId
     */
    int getMyUserId();

    /**
     * 根据uid获取userId
     * @param uid 运行获取到的uid
     * @return userId
     */
    int getUserId(int uid);

    /**
     * 根据包名获取PackageInfo
     * @param packageName 包名
     * @param userId 用户id
     * @param flag flag
     * @return PackageInfo
     */
    PackageInfo getPackageInfoAsUser(String packageName, int userId, int flag);

    /**
     * 拉起app组件
     * @param context Context
     * @param intent Intent
     * @param userId 用户Id
     */
    void startActivityAsUser(Context context, Intent intent, int userId);

    /**
     * 拉起服务
     * @param context Context
     * @param intent Intent
     * @param userId 用户Id
     */
    void startServiceAsUser(Context context, Intent intent, int userId);

    /**
     * 判断通知权限
     * @param packageName 包名
     * @param userId 用户id
     * @return boolean
     */
    boolean areNotificationsEnabledForPackage(String packageName, int userId);

    /**
     * 按照user获取provider信息
     * @param name 包名
     * @param userId 用户id
     * @param flags flags
     * @return ProviderInfo
     */
    ProviderInfo resolveContentProviderAsUser(String name, int userId, int flags);

    /**
     * 获取广播接收者列表
     * @param intent Intent
     * @param flags flags
     * @param userId 用户id
     * @return ResolveInfo集合
     */
    List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int flags, int userId);

    /**
     * 按用户获取启动Activity的PendingIntent
     * @param context context
     * @param requestCode requestCode
     * @param intent intent
     * @param flags flags
     * @param options options
     * @param userId userId
     * @return PendingIntent
     */
    PendingIntent getActivityAsUser(Context context, int requestCode, Intent intent, int flags, Bundle options,
            int userId);
}
