package com.vivo.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.vivo.vivoannotations.NoPorGuard;

import java.util.List;

/**
 * 以指定用户身份执行系统调用的接口
 */
@NoPorGuard
public interface IPushInterfaceAsUser {
  /**
   * 为某个用户绑定宿主App的服务
   *
   * @param context       上下文
   * @param intent        目标Service的Intent
   * @param connection    回调
   * @param flags         标志位
   * @param currentUserId 当前用户ID
   */
  void bindServiceAsUser(Context context, Intent intent, ServiceConnection connection, int flags,
      int currentUserId);

  /**
   * 为某个用户启动宿主App的组件
   *
   * @param context       上下文
   * @param intent        目标Activity的Intent
   * @param currentUserId 当前用户ID
   */
  void startActivityAsUser(Context context, Intent intent, int currentUserId);

  /**
   * 为某个用户启动宿主App的服务
   *
   * @param context       上下文
   * @param intent        目标Service的Intent
   * @param currentUserId 当前用户ID
   */
  void startServiceAsUser(Context context, Intent intent, int currentUserId);

  /**
   * 查询广播接收器
   */
  List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int flags, int currentUserId);

  /**
   * 获取Activity对应的PendingIntent
   */
  PendingIntent getActivityAsUser(Context context, int requestCode, Intent intent, int flags,
      Bundle bundle, int currentUserId);

  /**
   * 查询内容提供者
   */
  ProviderInfo resolveContentProviderAsUser(String pkgName, int flags, int currentUserId);

  /**
   * 获取软件包信息
   */
  PackageInfo getPackageInfoAsUser(String pkg, int flags, int userId);

  /**
   * 获取用户ID
   */
  int getUserId(int uid);

  /**
   * 获取用户ID
   */
  int getMyUserId();
}
