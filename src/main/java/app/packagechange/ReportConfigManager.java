/*
 * Holds the switches and limits for reporting installed apps, starting from defaults that
 * updateConfig overwrites from server config. One instance exists, created by the holder class on
 * the first getInstance call; readers see the defaults until updateConfig has run.
 */
package app.packagechange;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import push.security.SecurityStrategyManager;
import app.util2.Logger2;

public class ReportConfigManager {

    /**
     * Default until updateConfig replaces it with the server's app upload count.
     */
    private int appUploadCount = 100;
    /**
     * 客户端第一次上传应用在装信息默认延时启动的时长
     */
    private int appReportFirstDelayTime = 60 * 60 * 24 * 2;
    /**
     * 应用在装信息上报开关。默认打开。
     */
    private boolean turnOnAppUpload = true;
    /**
     * 应用在装信息md5上报开关。
     */
    private boolean turnOnAppUploadMd5 = false;


    public static ReportConfigManager getInstance() {
        return ConfigHolder.instance;
    }

    private ReportConfigManager() {}

    /**
     * The JVM initializes this holder only on first access to its field, which creates the
     * instance lazily and exactly once without explicit locking.
     */
    private static class ConfigHolder {
        private static final ReportConfigManager instance = new ReportConfigManager();
    }


    /**
     * Returns 172,800 (60*60*24*2, which equals two days counted in seconds) until updateConfig
     * replaces it; visible only within this package.
     */
    int getAppReportFirstDelayTime2() {
        return appReportFirstDelayTime;
    }

    public int getAppUploadCount2() {
        return appUploadCount;
    }

    public synchronized void updateConfig() {
        // Fields are assigned one by one, so an exception midway leaves the earlier ones updated
        // and the later ones at their previous values.
        try {
            turnOnAppUpload = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isTurnOnAppUpload();
            Logger2.warn("ReportConfigManager", "ReportConfigManager.sTurnOnUpload: ", turnOnAppUpload);
            turnOnAppUploadMd5 = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).isTurnOnAppUploadMd5();
            Logger2.warn("ReportConfigManager", "ReportConfigManager.mTurnOnUploadMd5: ", turnOnAppUploadMd5);
            appUploadCount = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getAppUploadCount();
            Logger2.warn("ReportConfigManager", "ReportConfigManager.sAppUploadCountDay: ", appUploadCount);
            appReportFirstDelayTime = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getAppReportFirstDelayTime();
            Logger2.warn("ReportConfigManager", "ReportConfigManager.sDelayReportFirst: ", appReportFirstDelayTime);
        } catch (Exception e) {
            Logger2.error("ReportConfigManager", " error: " + e);
        }
    }

    public boolean isAppUploadEnabled() {
        // Both the server switch and the security strategy must allow it; either one being false
        // disables upload.
        return turnOnAppUpload && SecurityStrategyManager.getInstance().isClickReportAllowed();
    }

    public boolean isAppUploadMd5Enabled() {
        return turnOnAppUploadMd5;
    }
}
