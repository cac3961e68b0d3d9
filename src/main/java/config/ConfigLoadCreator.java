/*
 * Picks which provider backs config loading. It returns the ABE-based loader when the platform and
 * that package are new enough, the daemon-service loader otherwise, and null without a context.
 */
package config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.push.config.ConfigParser;
import app.util2.Logger2;

/**
 * 配置读取工厂类
 */
public class ConfigLoadCreator {

    /**
     * 创建一个配置读取器
     */
    public static ConfigParser create(Context context){
        if(context == null) {
            return null;
        }
        if(isAbeSupported(context)){
            return new AbeConfigLoader(context);
        } else {
            return new DaemonConfigLoader(context);
        }
    }

    /**
     * 判断平台配置服务
     * Android P 及以上且ABE versionCode 不低于 40700
     */
    private static boolean isAbeSupported(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        int abeVersionCode = getAbeVersionCode(context);
        Logger2.debug("ConfigLoadCreator", "sdkVersion = " + sdk + " abeCode = " + abeVersionCode);
        // Both conditions must hold. Example: SDK 28 with versionCode 40700 picks the ABE loader,
        // while SDK 27, or a versionCode of 40699, picks the daemon loader.
        return abeVersionCode >= 40700 && sdk > 27;
    }


    /**
     * 获取Abe的versioncode
     */
    private static int getAbeVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.vivo.abe", 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package yields 0, which always fails the version check.
            return 0;
        }
    }
}
