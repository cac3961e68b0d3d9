package com.vivo.push;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushservice.core.notification.FakeNotifyChannelManager;

import app.util2.Logger2;

/**
 * Channel facts of the app a notification is shown for, in this user: the importance of its
 * channel (-1 when unknown) and whether its silent switch is on.
 */
public class NotificationChannelManager {
    private static final NotificationChannelManager INSTANCE = new NotificationChannelManager();

    public static NotificationChannelManager getInstance() {
        return INSTANCE;
    }

    public int getChannelImportance(String pkgName, String channelId) {
        Context context = PushCoreController.getInstance().getContext();
        try {
            int uid = context.getPackageManager().getApplicationInfo(pkgName, 0).uid;
            return FakeNotifyChannelManager.getInstance().getChannelImportance(pkgName, uid, channelId);
        } catch (Exception e) {
            Logger2.warn("NotificationChannelManager", "getChannelImportance ", e.getMessage());
            return -1;
        }
    }

    public boolean isAppSilenceOpen(String pkgName) {
        return PushInterfaceManager.getInstance().isAppSilenceOpen(
                new IPushInterface.AppIdentity(pkgName, PushInterfaceManager.getInstance().getMyUserId()));
    }
}
