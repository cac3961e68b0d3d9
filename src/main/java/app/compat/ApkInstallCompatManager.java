/*
 * Decides whether the running push engine package may stay installed in the device's current
 * region, and reports it when it may not. reportEngineTampering gets the application from
 * PushContext and passes it to checkApplicationMeta, which loads the package meta-data bundle and
 * hands it to checkRegionMeta. That method compares the region meta-data key with the device
 * region and, only for region W30 with a dyn type present, compares the dyn key with the device
 * dyn type. A false result leads to a report holding the declared region, device region, dyn type,
 * core version and OS version.
 */
package app.compat;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.config.AppUtils;
import app.config.DeviceUtils;
import app.config.PushContext;
import app.util2.Logger2;
import app.util2.StringUtils;
import com.vivo.pushcommon.util.reflect.PackageManagerDelegate;
import com.vivo.pushservice.core.internal.PushEngineProxy;
import report.ErrorReportInfo;

import java.util.Arrays;

/**
 * 用于检测当前发布区域是否适合安装
 */
public class ApkInstallCompatManager {
    private static final String TAG = "ApkInstallCompatManager";
    private static final String INSTALL_REGION_META = "vivo.install.compatibility.region";
    private static final String INSTALL_DYN_META = "vivo.install.compatibility.dyn";
    /**
     * Double-checked locking: volatile makes a fully constructed instance visible to threads that
     * skip the synchronized block.
     */
    private static volatile ApkInstallCompatManager instance;

    private ApkInstallCompatManager() {

    }

    public static ApkInstallCompatManager getInstance() {
        if (instance == null) {
            synchronized (ApkInstallCompatManager.class) {
                if (instance == null) {
                    instance = new ApkInstallCompatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null-safe membership test; a null array yields false, and TextUtils.equals lets a null match
     * equal a null element.
     */
    private boolean containsString(String[] src, String match) {
        if (src == null) {
            return false;
        }
        for (String s : src) {
            if (TextUtils.equals(s, match)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Missing context, ApplicationInfo or meta-data all count as compatible (true), so a lack of
     * information never blocks. Only a thrown error, for example the package not being found,
     * yields false, and reportEngineTampering treats that as incompatible too.
     */
    private boolean checkApplicationMeta(Application context) {
        try {
            if (context == null) {
                Logger2.logError(TAG, "application is null !");
                return true;
            }
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = PackageManagerDelegate.getInstance().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                Logger2.logError(TAG, "applicationInfo is null!");
                return true;
            }
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                Logger2.logError(TAG, StringUtils.concat(packageName, " do not set metaData, so do not intercept!"));
                return true;
            }
            return checkRegionMeta(packageName, metaData);
        } catch (Throwable t) {
            Logger2.logThrowable(TAG, t);
            return false;
        }
    }

    /**
     * Worked cases for the region value: absent or empty allows. "!W30" with device W30 denies.
     * "!W30" with device W10 skips both branches and returns true. "W10|W30" with device W20
     * denies because W20 is not in the split list. The dyn key follows the same "!" and list
     * rules, but only after the region has passed.
     */
    private boolean checkRegionMeta(String packageName, Bundle metaData) {
        if (metaData == null) {
            Logger2.logError(TAG, "isSupportMarket metaData is null");
            return true;
        }

        String metaRegion = metaData.getString(INSTALL_REGION_META);
        if (TextUtils.isEmpty(metaRegion)) {
            return true;
        }
        String currentRegion = DeviceUtils.getRegionVersion("W10");
        // a leading "!" marks an excluded value, otherwise the value is a "|"-separated allow list
        if (metaRegion.startsWith("!") && metaRegion.endsWith(currentRegion)) {
            Logger2.logError(TAG, StringUtils.concat(packageName, " can not be installed, because metaRegion is ", metaRegion, " but currentRegion is ", currentRegion));
            return false;
        }
        if (!metaRegion.startsWith("!")) {
            String[] split = metaRegion.split("\\|");
            // An empty split result lets the package through rather than blocking it.
            if (split.length <= 0) {
                return true;
            }
            if (!containsString(split, currentRegion)) {
                Logger2.logError(TAG, StringUtils.concat(packageName, " can not be installed, because metaRegion is ", Arrays.toString(split), " but currentRegion is ", currentRegion));
                return false;
            }
            String currentDyn = DeviceUtils.getDynType();
            // Any region other than W30, or an empty dyn type, stops here with true and the dyn
            // key is never read.
            if ("W30".equals(currentRegion) && !TextUtils.isEmpty(currentDyn)) {
                String metaDyn = metaData.getString(INSTALL_DYN_META);
                if (TextUtils.isEmpty(metaDyn)) {
                    return true;
                }
                if (metaDyn.startsWith("!") && metaDyn.endsWith(currentDyn)) {
                    Logger2.logError(TAG, StringUtils.concat(packageName, " can not be installed, because metaDyn is ", metaDyn, " but currentDYN is ", currentDyn));
                    return false;
                }
                if (!metaDyn.startsWith("!")) {
                    String[] dynArr = metaDyn.split("\\|");
                    if (dynArr.length <= 0) {
                        return true;
                    }
                    if (!containsString(dynArr, currentDyn)) {
                        Logger2.logError(TAG, StringUtils.concat(packageName, " can not be installed, because metaDyn is ", Arrays.toString(dynArr), " but currentDYN is ", currentDyn));
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * 上报推送引擎非法篡改
     */
    public void reportEngineTampering() {
        // A false result means incompatible, whether from a region or dyn mismatch or from an
        // exception inside checkApplicationMeta.
        if (!checkApplicationMeta(PushContext.getApplication())) {
            Logger2.logError(TAG, "PushEngine apk are not compat this region!!!");
            try {
                ErrorReportInfo errorReportInfo = new ErrorReportInfo();
                // The declared region is read from the push service package meta-data, defaulting
                // to empty. The core version becomes "-1" when sdk_version is absent.
                errorReportInfo.setErrorRegion(AppUtils.getMetaDataString("com.vivo.pushservice", "vivo.install.compatibility.region", ""));
                errorReportInfo.setCorrectRegion(DeviceUtils.getRegionVersion("W10"));
                errorReportInfo.setDyn(DeviceUtils.getDynType());
                errorReportInfo.setCoreVersion(String.valueOf(AppUtils.getMetaDataInt("com.vivo.pushservice", "sdk_version", -1)));
                errorReportInfo.setOsVersion(DeviceUtils.getProductVersion());
                PushEngineProxy.getInstance().onEngineTampering(errorReportInfo, PushContext.getContext());
            } catch (Exception e) {
                Logger2.logThrowable(TAG, e);
            }
        }
    }
}
