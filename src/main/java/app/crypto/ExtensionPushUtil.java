/*
 * Answers two questions for the push core: which process of a client app hosts its extension push
 * service, and whether the extension keep-alive feature can be used. The process name comes from a
 * package-manager query against the services the client package declares for the extension receive
 * action. The feature check combines a system feature flag, looked up once per process and cached,
 * with the keep-alive support reported by PemServiceManager.
 */
package app.crypto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.FtFeature;

import com.vivo.push.IPushInterface;
import com.vivo.push.restructure.PushCoreController;

import java.util.List;

import app.util2.CollectionUtils;
import app.util2.Logger2;

/**
 * 功能：扩展推送进程相关工具类
 **/

public class ExtensionPushUtil {
    /**
     * Null until isSystemSupported first runs, then holds the cached answer for the rest of the
     * process, including false after a failed lookup.
     */
    private static volatile Boolean systemSupported;


    /**
     * 从AppIdentity获取扩展推送进程名
     */
    public static String getExtensionProcessName(IPushInterface.AppIdentity appIdentity) {
        // Every path that finds no matching process returns an empty string, so the result is
        // never null.
        if (appIdentity == null) {
            return "";
        }
        Context context = PushCoreController.getInstance().getContext();
        if (context == null) {
            return "";
        }
        String packageName = appIdentity.getPackageName();

        // 查询应用自定义的扩展推送进程名
        Intent extensionIntent = new Intent();
        extensionIntent.setPackage(packageName);
        extensionIntent.setAction("com.vivo.push.sdk.action.receive_extension_message");
        // Only services of the client package that handle the extension receive action come back;
        // an empty result ends the lookup below.
        List<ResolveInfo> extensionResolves = context.getPackageManager().queryIntentServices(extensionIntent, 64);

        if (CollectionUtils.isEmpty(extensionResolves)) {
            Logger2.d("ExtensionPushUtil", "client not declare extension service");
            return "";
        }
        int count = extensionResolves.size();

        ResolveInfo extensionResolveInfo;
        ServiceInfo extensionServiceInfo;
        for (int i = 0; i < count; i++) {
            extensionResolveInfo = extensionResolves.get(i);
            if (extensionResolveInfo == null) {
                Logger2.d("ExtensionPushUtil", "resolveInfo is null");
            } else {
                extensionServiceInfo = extensionResolveInfo.serviceInfo;
                if (extensionServiceInfo == null) {
                    Logger2.d("ExtensionPushUtil", "extensionServiceInfo is null");
                } else {
                    String extensionPushProcessName = extensionServiceInfo.processName;
                    // The process must be exactly the package name plus the :pushExtensionService
                    // suffix, e.g. package com.example.app needs process
                    // com.example.app:pushExtensionService; services running in any other process
                    // are skipped, and the first match wins.
                    if (TextUtils.equals(extensionPushProcessName, packageName + ":pushExtensionService")) {
                        return extensionPushProcessName;
                    }
                }
            }
        }
        return "";
    }


    /**
     * 功能：扩展的保活功能是否支持，包括两个必备条件:
     * <p>1. 系统支持扩展的保活功能</p>
     * <p>2. 开关打开，系统支持PEM保活</p>
     */

    public static boolean isExtensionEnabled() {
        // Short-circuits, so when the system feature is absent PemServiceManager is never
        // consulted.
        return isSystemSupported()
            && PemServiceManager.getInstance().isKeepProcessAliveSupported();
    }


    /**
     * 功能：系统是否支持扩展的保活功能
     */
    public static synchronized boolean isSystemSupported() {
        // Because the method is synchronized, concurrent first calls still run the feature lookup
        // and its log line only once.
        if (systemSupported == null) {
            try {
                systemSupported = FtFeature.isFeatureSupport("vivo.opt.support.push.extension.service");
                Logger2.info("ExtensionPushUtil", "isSystemSupportExtensionProcess=" + systemSupported);
            } catch (Throwable e) {
                Logger2.logThrowable("ExtensionPushUtil", "isSystemSupportExtensionProcess error ", e);
                // A failed lookup counts as unsupported and is cached, so it is not retried.
                systemSupported = false;
            }
        }
        return systemSupported;
    }
}
