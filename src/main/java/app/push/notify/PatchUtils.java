/*
 * One-off maintenance routines for the push service. clearIps schedules a single delayed wipe of
 * the cached IPS on target devices and records completion in a preference counter.
 * createNotifyChannels recreates push channels for subscribed apps while a settings flag is set,
 * then clears the flag. stopOtherPushServices sends a stop command to every running push service
 * except the given package.
 */
package app.push.notify;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.restructure.PushCoreController;

import java.util.List;
import java.util.Random;

import app.crypto.ClockingManager;
import app.crypto.PushCorePackageUtils;
import app.model.SubscribeItem;
import app.push.DependencyManager;
import app.push.PushSettings;
import app.push.command2.PushStateInfo;
import app.push.command2.StopServiceCommand;
import app.push.settings.IpsCacheManager;
import app.util2.DeviceInfo;
import app.util2.PackageSelector;
import app.util2.PreferenceUtils;
import app.util2.Logger2;

import registrar.PushRegistrar;

/**
 * 补丁工具类
 */
public class PatchUtils {
    /**
     * Id of the pending clear task, or -1 when none has been scheduled in this process; it is kept
     * so that a repeat call cancels the earlier task before scheduling a new one.
     */
    private static int clearIpsTaskId = -1;

    /**
     * 清理历史可能存储的IPS
     */
    public static void clearIps(final Context context) {
        // The counter defaults to 0 and is set to 1 only at the end of the task, so until the task
        // has completed, every call schedules it again.
        int resetIpsCount = PreferenceUtils.getInstance().getInt("com.vivo.push.reset_ips", 0);
        Logger2.d("PatchUtils", "clearIPS, num: " + resetIpsCount);
        if (DeviceInfo.isTargetDevice && resetIpsCount <= 0) {
            if (clearIpsTaskId != -1) {
                ClockingManager.getInstance().cancelTask(clearIpsTaskId);
            }
            /*一分钟后再加上一天内的随机延迟执行*/
            clearIpsTaskId = ClockingManager.getInstance().
                    scheduleTask(new ClockingManager.ClockTask(System.currentTimeMillis() +
                            60000L + new Random().nextInt(86400000)) {
                        @Override
                        protected void execute() {
                            // Returning here leaves the counter at 0, so a later clearIps call
                            // schedules the task again.
                            if (context == null) {
                                Logger2.d("PatchUtils", " clearIps context is null ");
                                return;
                            }
                            Logger2.d("PatchUtils", " PushVersionCheckTask 开始清理IP ");
                            Logger2.d("PatchUtils", "clearIPS, start");
                            /*去掉暂存的ip*/
                            IpsCacheManager.getInstance(context).clear();
                            /*清理结束后，向本应用发送命令*/
                            PushStateInfo pushStateInfo = new PushStateInfo();
                            // The counter is written only after the cache clear and this send, so
                            // an exception in either step leaves it at 0.
                            PushRegistrar.sendCommand(context, context.getPackageName(), pushStateInfo);
                            /*更新个数*/
                            PreferenceUtils.getInstance().putInt("com.vivo.push.reset_ips", 1);
                        }
                    });
        }
    }

    public static int getResetNumber() {
        // Reads a separate counter that defaults to 0; nothing in this class writes it.
        return PreferenceUtils.getInstance().getInt("com.vivo.push.reset_number", 0);
    }

    public static void createNotifyChannels() {
        PushSettings settings = DependencyManager.getInstance().getPrefs();
        if (settings == null) {
            Logger2.d("PatchUtils", "innerAppCreateNotifyChannel iPushSpOperateRely isempty");
            return;
        }
        boolean isPatched = settings.isCreatePushChannelPatch();
        if (isPatched) {
            List<SubscribeItem> pkgs = DependencyManager.getInstance().getClientState().getSubscribeDao().getAllAppSubscribeItems();
            Logger2.d("PatchUtils", "innerAppCreateNotifyChannel  isPatched = " + isPatched + " pkg size " + pkgs);
            if (pkgs != null && pkgs.size() > 0) {
                for (SubscribeItem item : pkgs) {
                    if (item.isSubscribed()) {
                        try {
                            // SDK presence is checked on getPackageName, but the channel is
                            // created for getTargetPackage. Exceptions are caught per item, so one bad
                            // item does not stop the rest.
                            boolean hasPushSdk = PackageSelector.hasPushSdk(PushCoreController.getInstance().getContext(), item.getExtra());
                            // The SDK check uses item.getExtra(). Only a positive result leads to
                            // createPushChannelByPkg for the item's target package and type, and
                            // its result is only logged.
                            if (hasPushSdk) {
                                Logger2.d("PatchUtils", "innerAppCreateNotifyChannel result =" + PushInterfaceManager.getInstance().createPushChannelByPkg(new IPushInterface.AppIdentity(item.getTargetPackage(), item.getType())) + " appSubscribeItem = " + item + " hasPushSdk= " + hasPushSdk);

                            }
                            Logger2.d("PatchUtils", "innerAppCreateNotifyChannel  appSubscribeItem = " + item + " hasPushSdk= " + hasPushSdk);

                        } catch (Exception e) {
                            Logger2.error("PatchUtils", " innerAppCreateNotifyChannel error ", e);
                        }

                    }
                }
            }

            // The flag is cleared after the loop even if the list was null or empty or some items
            // failed, so channels are created once for each time the flag is set.
            settings.disableCreatePushChannelPatch();
        }
    }

    /**
     * 停止其他推送服务进程
     */
    public static void stopOtherPushServices(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return;
        }
        List<String> curPushs = PushCorePackageUtils.getRunningPushServices(context);
        Logger2.d("PatchUtils", "stopOtherPushService, pkgName: " + pkgName);
        Logger2.d("PatchUtils", "stopOtherPushService, curPushs: " + curPushs);
        for (String pkg : curPushs) {
            // The given package is skipped and keeps running; every other running package gets a
            // StopServiceCommand naming itself, sent to that package.
            if (pkg.equals(pkgName)) {
                continue;
            }
            /*停止其他内推应用的推送服务*/
            StopServiceCommand stopServiceCommand = new StopServiceCommand(pkg);
            PushRegistrar.sendCommand(context, pkg, stopServiceCommand);
        }
    }
}
