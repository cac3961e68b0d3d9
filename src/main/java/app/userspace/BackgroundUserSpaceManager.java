/*
 * On a user change, runs the base cleanup and then stops the push service of this app's own
 * package for the background user; with a null context it only logs.
 */
package app.userspace;

import android.content.Context;

import app.crypto.PushServiceStopper;

import app.util2.Logger2;

/**
 * 后台用户空间管理器，用户变化时停止推送服务
 */
public class BackgroundUserSpaceManager extends UserSpaceManager {

    public BackgroundUserSpaceManager(Context context, int userId) {
        super(context, userId);
    }

    @Override
    public void onUserChanged() {
        super.onUserChanged();
        Logger2.infoJoin("BackgroundUserSpaceManager", "background user ", Integer.valueOf(userId), " , stop service");
        Context ctx = context;
        if (ctx != null) {
            PushServiceStopper.stopPushService(ctx, ctx.getPackageName());
            return;
        }
        Logger2.debug("BackgroundUserSpaceManager", "context is null");
    }
}
