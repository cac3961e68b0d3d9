/*
 * Handles a parsed local notification control config in one of two modes, chosen at construction.
 * In full-sync mode it records the refresh time, caches an AppControlInfo for each enabled app,
 * removes cached apps in pkgList that the server did not return, stores the other-app config, and
 * asks LocalNotificationControlManager to reload the apps whose version changed. In refresh mode
 * it compares the other-app config with the cache and requests a full sync when they differ;
 * otherwise it applies the returned config, or the other-app switch, to a single package.
 */
package app.notification2;

import android.content.Context;

import app.channel.LocalNotificationControlManager;
import app.notification.db.LocalNotificationDbOperatorImpl;
import app.push.cache.LocalConfigCache;
import app.result.BaseResult;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.PreferenceUtils;

import com.vivo.push.restructure.PushCoreController;

import notify.control.AppControlInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地渠道配置
 */
public class LocalControlListener extends BaseResult {

    /**
     * 是否刷新通知栏黑白名单或开关查询（做标记：true为刷新，否则为框架调这个来更新本地缓存）
     */
    private boolean isRefresh;

    /**
     * Packages the request was made for; used for deletion in full-sync mode and as the fallback
     * package in refresh mode.
     */
    private List<String> pkgList;

    /**
     * Package names returned by the server, disabled ones included, so deleteChannels keeps those
     * in the cache.
     */
    List<String> appIds = new ArrayList<>();

    public LocalControlListener(boolean isRefresh, List<String> pkgList) {
        this.isRefresh = isRefresh;
        this.pkgList = pkgList;
    }

    /**
     * 删除本地缓存中服务端未返回的应用配置信息
     */
    private void deleteChannels(List<String> pkgList, List<String> appIds) {
        // Example: pkgList a, b, c with returned ids a, c removes only b; the set collapses
        // duplicate names from pkgList.
        Set<String> deleteApps = new HashSet<>();
        for (String pkg : pkgList) {
            if (!appIds.contains(pkg)) {
                deleteApps.add(pkg);
            }
        }
        if (!deleteApps.isEmpty()) {
            LocalConfigCache.getInstance().removeAppControlInfos(deleteApps);
        }
    }

    /**
     * A null or disabled config gives null, which callers skip; a missing limit config leaves all
     * four limits at 0.
     */
    private AppControlInfo buildChannelInfo(LocalControlConfig.AppConfig appConfig){
        //配置为空或未开通时不生成应用配置
        if (appConfig == null || !appConfig.isEnabled()) {
            return null;
        }
        LocalControlConfig.ControlLimitConfig controlLimitConfig = appConfig.getControlMap();
        int controlOpeDuration = 0;
        int controlSysDuration = 0;
        int controlOpeNum = 0;
        int controlSysNum = 0;
        if (controlLimitConfig != null) {
            controlOpeDuration = controlLimitConfig.getOpeDuration();
            controlSysDuration = controlLimitConfig.getSysDuration();
            controlOpeNum = controlLimitConfig.getOpeNum();
            controlSysNum = controlLimitConfig.getSysNum();
        }
        return new AppControlInfo(appConfig.getPackageName(), appConfig.getStatus(), appConfig.getChannelList(),
                controlOpeDuration, controlSysDuration, controlOpeNum, controlSysNum, appConfig.getVersion());
    }

    @Override
    public void onParse(int parseCode, Object o) {
        // A null result means the config could not be fetched, so nothing in the cache changes.
        if (o == null) {
            Logger2.debug("LocalControlResultListener", "获取配置失败");
            return;
        }
        LocalControlConfig localControlConfig = (LocalControlConfig) o;
        // 非主动刷新时，保存服务器获取的配置，并通知版本有变化的应用
        if (!isRefresh) {
            // The refresh time is stamped before processing, so it is recorded even when the
            // server returns no app configs.
            PreferenceUtils.getInstance().putLong("local_notification_channel_filling_info_refresh_time", System.currentTimeMillis());
            List<LocalControlConfig.AppConfig> appConfigs = localControlConfig.getAppConfigs();
            List<AppControlInfo> addAppInfo = new ArrayList<>();
            List<AppControlInfo> repliesAppInfo = new ArrayList<>();
            if (!CollectionUtils.isEmpty(appConfigs)) {
                Logger2.debug("LocalControlResultListener", "appConfigs size:" + appConfigs.size());
                for (LocalControlConfig.AppConfig config : appConfigs) {
                    appIds.add(config.getPackageName());
                    AppControlInfo appControlInfo = buildChannelInfo(config);
                    if (appControlInfo == null) {
                        continue;
                    }

                    AppControlInfo dbAppControlInfo = LocalNotificationDbOperatorImpl.getInstance().queryAppControlInfo(config.getPackageName());
                    // An app absent from the database or stored with a different version is queued
                    // for reload; an app with an unchanged version is still rewritten to the cache
                    // but is not reloaded.
                    if (dbAppControlInfo == null || dbAppControlInfo.getVersion() != appControlInfo.getVersion()) {
                        repliesAppInfo.add(appControlInfo);
                    }
                    addAppInfo.add(appControlInfo);
                }
            }
            if (!CollectionUtils.isEmpty(addAppInfo)) {
                //写入本地配置
                LocalConfigCache.getInstance().addAppControlInfos(addAppInfo);
            }
            //删除服务端未返回的应用配置信息
            deleteChannels(pkgList, appIds);
            LocalControlConfig.OtherAppConfig otherConfig = localControlConfig.getOtherConfig();
            String rawConfig = localControlConfig.getRawOtherConfig();
            LocalConfigCache.getInstance().setOtherAppConfig(otherConfig, rawConfig);
            //通知应用
            Context context = PushCoreController.getInstance().getContext();
            LocalNotificationControlManager.getInstance().reloadAppStatus(context, repliesAppInfo);
            return;
        }
        //如果为主动刷新,此时已拿到对应配置
        List<LocalControlConfig.AppConfig> appConfigs = localControlConfig.getAppConfigs();
        LocalControlConfig.OtherAppConfig otherAppConfig = localControlConfig.getOtherConfig();
        if (otherAppConfig != null) {
            // When the server's other-app config differs from the cached one, this result is
            // dropped and a full request with refresh set is made instead.
            if(!otherAppConfig.equals(LocalConfigCache.getInstance().getOtherAppConfig())) {
                //如果服务端 - 非常用应用通知栏黑白名单/开关发生变化,则再次进行请求
                LocalControlConfigManager.getInstance().requestAllApps(true);
                return;
            }
        }
        if (!CollectionUtils.isEmpty(appConfigs)) {
            List<AppControlInfo> appControlInfoList = new ArrayList<>();
            // Only the first returned config is applied; any others are ignored.
            LocalControlConfig.AppConfig appConfig = appConfigs.get(0);
            if (appConfig != null && appConfig.isEnabled()) {
                AppControlInfo appControlInfo = buildChannelInfo(appConfig);
                if (appControlInfo != null) {
                    appControlInfoList.add(appControlInfo);
                    LocalConfigCache.getInstance().addAppControlInfos(appControlInfoList);
                    String realPkg = appConfig.getPackageName();
                    // A blocked app goes through onAddPackageConfig, and any other enabled app has
                    // its local status updated.
                    if (appControlInfo.isBlocked()) {
                        LocalNotificationControlManager.getInstance().onAddPackageConfig(realPkg);
                        return;
                    }
                    LocalNotificationControlManager.getInstance().updateLocalAppStatus(realPkg);
                }
            }
            return;
        }
        // 未返回应用配置时，按非常用应用的开关处理pkgList中的第一个应用
        if (otherAppConfig != null) {
            // With no app config returned, the first package in pkgList gets the other-app switch:
            // open goes through onAddPackageConfig and closed through updateLocalAppStatus.
            // pkgList must hold at least one package here.
            String realPkg = pkgList.get(0);
            if (otherAppConfig.isOpen()) {
                LocalNotificationControlManager.getInstance().onAddPackageConfig(realPkg);
                return;
            }
            LocalNotificationControlManager.getInstance().updateLocalAppStatus(realPkg);
        }
    }

    @Override
    public void onResult(BaseResult baseResult) {
    }
}
