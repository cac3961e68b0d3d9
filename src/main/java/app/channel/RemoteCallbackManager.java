/*
 * Singleton that asks the notification framework, through interface code 103, to deliver
 * blocked-notification details to it via a RemoteCallback, and reports each delivery.
 * requestDisallowInfo returns false without calling the framework when the feature flag is off,
 * and otherwise returns the framework call's result. onResult turns the uid into a user id and
 * reports only for packages that have control info, taking the channel type from that info.
 */
package app.channel;

import android.os.Bundle;
import android.os.RemoteCallback;

import androidx.annotation.Nullable;

import com.vivo.push.PushInterfaceManager;

import app.push.DependencyManager;
import app.push.cache.LocalConfigCache;
import app.report3.StatsReporter;
import app.util2.Logger2;
import notify.control.AppControlInfo;

/**
 * 远程回调管理类，用于处理系统服务的通知回调
 * 主要功能：
 * 1. 注册并处理系统通知回调
 * 2. 上报回调中的通知信息
 * 3. 管理单例实例
 */
public class RemoteCallbackManager implements RemoteCallback.OnResultListener {

    public static RemoteCallbackManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 注册系统通知回调，请求禁推信息
     * 
     * @return 是否注册成功
     */
    public boolean requestDisallowInfo() {
        if (!DependencyManager.getInstance().getCoreSettings().isFrameworkSupportLocalNotificationControl()) {
            Logger2.debug("RemoteCallbackManager", "System does not support local notification control feature");
            return false;
        }

        // The RemoteCallback wraps this listener, so the framework's replies arrive in onResult
        // below.
        RemoteCallback remoteCallback = new RemoteCallback(this);

        Bundle bundle = new Bundle();
        bundle.putParcelable("callback", remoteCallback);

        return PushInterfaceManager.getInstance().callNotificationFrameCustomizeInterface(103, bundle);
    }

    @Override
    public void onResult(@Nullable Bundle bundle) {
        Logger2.debug("RemoteCallbackManager", "onResult:" + bundle);
        
        // A null bundle is only logged.
        if (bundle != null) {
            String pkg = bundle.getString("ap");
            // Missing int and long keys read as 0, the Bundle default, so an absent uid is turned
            // into a user id as uid 0.
            int uid = bundle.getInt("uid");
            int userId = PushInterfaceManager.getInstance().getUserId(uid);
            String chId = bundle.getString("chId");
            int importance = bundle.getInt("importance");
            int notifyId = bundle.getInt("notifyId");
            long disAllowTime = bundle.getLong("disAllowTime");

            AppControlInfo appControlInfo = LocalConfigCache.getInstance().getAppControlInfo(pkg);

            // With no cached control info for the package the result is dropped without a report.
            if (appControlInfo != null) {
                int channelType = appControlInfo.getChannelType(chId);

                StatsReporter.getInstance().reportImpression(pkg, userId, chId, channelType, importance, notifyId, disAllowTime);
            }
        }
    }

    /**
     * 单例持有者，用于实现线程安全的单例模式
     */
    private static class InstanceHolder {
        private static final RemoteCallbackManager INSTANCE = new RemoteCallbackManager();
    }
}
