/*
 * Keeps per-package AppControlInfo in memory, backed by a database store, plus one OtherAppConfig
 * parsed from a preference string. init loads both from storage into memory. Add and remove change
 * the map under the lock and then write through to the store. clear empties the map, the database
 * table and the preference. Reads go straight to the concurrent map or the volatile field without
 * taking the lock.
 */
package app.push.cache;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;

import app.notification.db.LocalNotificationDbOperator;
import app.notification.db.LocalNotificationDbOperatorImpl;
import app.notification2.LocalControlConfig;
import app.util2.AppLogger;
import app.util2.CollectionUtils;
import app.util2.PreferenceUtils;
import notify.control.AppControlInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LocalConfigCache {

  private static LocalConfigCache instance;
  /**
   * Keyed by package name, so a later entry with the same name replaces the earlier one, including
   * duplicates within one added list.
   */
  Map<String, AppControlInfo> appControlInfoMap = new ConcurrentHashMap<>();
  private volatile LocalControlConfig.OtherAppConfig otherAppConfig;
  private final Object lock = new Object();
  private LocalNotificationDbOperator store;

  private LocalConfigCache() {
    store = LocalNotificationDbOperatorImpl.getInstance();
  }

  public static synchronized LocalConfigCache getInstance() {
    if (instance == null) {
      instance = new LocalConfigCache();
    }
    return instance;
  }

  public void addAppControlInfos(List<AppControlInfo> appControlInfoList) {
    if (CollectionUtils.isEmpty(appControlInfoList)) {
      return;
    }

    AppLogger.d(
        "LocalConfigCache", "addAppControlInfoList appControlInfoList:" + appControlInfoList.size());
    synchronized (lock) {
      for (AppControlInfo appControlInfo : appControlInfoList) {
        appControlInfoMap.put(appControlInfo.getPackageName(), appControlInfo);
      }
    }

    // The store write runs outside the lock, so a reader may see new map entries before the
    // database holds them.
    store.saveAppControlInfoList(appControlInfoList);
  }

  public void removeAppControlInfo(String packageName) {
    Set<String> removeSet = new HashSet<>();
    removeSet.add(packageName);
    removeAppControlInfos(removeSet);
  }

  /**
   * 移除单个或多个应用控制配置
   */
  public void removeAppControlInfos(Set<String> packageNameSet) {
    if (CollectionUtils.isEmpty(packageNameSet)) {
      return;
    }

    synchronized (lock) {
      for (String packageName : packageNameSet) {
        appControlInfoMap.remove(packageName);
      }
    }

    store.deleteAppControlInfoList(packageNameSet);
  }

  /**
   * 获取应用控制配置
   */
  public AppControlInfo getAppControlInfo(String packageName) {
    return appControlInfoMap.get(packageName);
  }

  public LocalControlConfig.OtherAppConfig getOtherAppConfig() {
    return otherAppConfig;
  }

  /**
   * Until init runs, lookups return null because the map is empty and otherAppConfig is unset;
   * init also replaces rather than merges the map.
   */
  public void init(Context context) {
    Map<String, AppControlInfo> map = store.queryAllAppControlInfo();
    AppLogger.d("LocalConfigCache", "init appControlInfoMap:" + map);
    synchronized (lock) {
      appControlInfoMap.clear();
      appControlInfoMap.putAll(map);
    }

    PreferenceUtils.getInstance().init(context);
    // A missing key yields the empty string, which is passed to parse unchanged.
    String otherAppConfig =
        PreferenceUtils.getInstance()
            .getString(
                "other_app_config_key",
                "");
    synchronized (lock) {
      this.otherAppConfig = LocalControlConfig.OtherAppConfig.parse(otherAppConfig);
    }
  }

  public void clear() {
    synchronized (lock) {
      appControlInfoMap.clear();
      otherAppConfig = null;
    }

    // 清除数据库缓存的配置
    store.deleteAllAppControlInfo();

    // clear takes no Context, so it uses the controller's context to initialise preferences before
    // overwriting the stored string.
    Context context = PushCoreController.getInstance().getContext();
    // 清除存于本地的缓存
    PreferenceUtils.getInstance().init(context);
    PreferenceUtils.getInstance()
        .putString("other_app_config_key", "");
  }

  public void setOtherAppConfig(
      LocalControlConfig.OtherAppConfig otherAppConfig, String configStr) {
    // Neither the lock nor a parse is used here; the caller passes both the parsed object and the
    // string that init will parse again on a later load.
    this.otherAppConfig = otherAppConfig;
    PreferenceUtils.getInstance()
        .putString("other_app_config_key", configStr);
  }
}
