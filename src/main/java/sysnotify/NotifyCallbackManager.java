/*
 * Builds and holds the one process-wide set of notification-callback objects. On first use it
 * gathers the context, ROM version, build number, Android release, reporter and channel config. It
 * then creates a SpSystemCallbackStore and hands that store to a ClickStatusReporter, so both work
 * on the same state. Callers take the handler to feed click events and use hasSystemClickCallback
 * to ask whether a notification click has been recorded.
 */
package sysnotify;

import android.content.Context;
import android.os.Build;

import com.vivo.push.restructure.PushCoreController;

import app.push.DependencyManager;
import app.push.PushConfig;

import app.report.ReporterCenter;

import app.util2.DeviceInfo;
import app.util2.Logger2;

/**
 * 系统消息页回调管理类
 */

public class NotifyCallbackManager {

    private static final String TAG = "NotifyCallbackManager";

    private SystemCallbackStore callbackStore;  //系统消息页回调状态存储，读取，更新管理
    private ClickEventHandler clickHandler;     //下拉状态栏点击状态处理（存储，读取，更新，上报）
    private String buildNumber;                 //系统版本信息
    private ReporterCenter reporter;            //上报管理接口
    private PushConfig pushConfig;              //通道管理类

    /**
     * The holder class defers construction, and so init, until the first call. JVM class
     * initialization creates the instance only once.
     */
    public static NotifyCallbackManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * The store has to exist before the handler is created, because the handler keeps the store
     * reference it is given here.
     */
    private void init() {
        Context context = PushCoreController.getInstance().getContext(); //获取context
        String romVersion = DeviceInfo.getRomVersion();     //获取rom版本号
        buildNumber = DeviceInfo.getBuildNumber();          //获取package_desc = build_number
        reporter = ReporterCenter.getInstance();            //获取上报管理类
        pushConfig = DependencyManager.getInstance().getChannelManager();
        String systemVersion = Build.VERSION.RELEASE;       //获取系统版本号
        this.callbackStore = new SpSystemCallbackStore(context, pushConfig, systemVersion, romVersion);
        this.clickHandler = new ClickStatusReporter(this.callbackStore, this.reporter, this.buildNumber);
    }

    private NotifyCallbackManager() {
        this.init();
    }

    private static class SingletonHolder {
        private static NotifyCallbackManager INSTANCE = new NotifyCallbackManager();
    }

    public SystemCallbackStore getCallbackStore() {
        return this.callbackStore;
    }

    public ClickEventHandler getClickHandler() {
        return this.clickHandler;
    }

    /**
     * Returns true only when the stored clickStatus is nonzero. A missing store, a null status or
     * any exception while reading the status gives false.
     */
    public boolean hasSystemClickCallback() {
        if (this.callbackStore == null) {
            Logger2.warn(TAG, "hasSystemClickCallback: mISPSystemCallback is null");
            return false;
        } else {
            try {
                SystemCallbackBean status = this.callbackStore.getStatus();
                return status != null && status.isClickStatus();
            } catch (Exception e) {
                Logger2.logException(TAG, "hasSystemClickCallback error:", e);
                return false;
            }
        }
    }

}
