/*
 * Handles user-switched and user-removed broadcasts off the main thread on the common thread pool.
 * For each broadcast it refreshes the foreground user id. It then builds a foreground or
 * background user-space handler for this process's user and passes it the switch or the removal
 * intent. Any other action only rebuilds the handler.
 */
package com.vivo.push.multiuser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.userspace.BackgroundUserSpaceManager;
import app.userspace.ForegroundUserSpaceManager;
import app.userspace.UserSpaceManager;

import app.user.MultiUserManager;

import app.util2.ThreadPools;
import app.util2.Logger2;

/**
 * 多用户receiver，处理用户切换与用户移除
 */

public class MultiUserReceiver extends BroadcastReceiver {
    /**
     * 应用对应user空间
     */
    private UserSpaceManager userHandler;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            Logger2.info("MultiUserReceiver", "context is null");
            return;
        }
        // Resolved on the receiving thread and captured by the task, so the pooled work never
        // touches the receiver's own context.
        final Context appContext = ContextDelegate.getContext(context);
        final String action = intent.getAction();
        Logger2.infoArgs("MultiUserReceiver", "MultiUserReceiver OnReceive action = ", action);
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                // Runs before the foreground check so that the check and the handler choice below
                // see the refreshed foreground user.
                MultiUserManager.resetForegroundUserId();
                if (MultiUserManager.isCurrentUserForeground()) {
                    // The field is replaced on every broadcast, and each pooled task writes it, so
                    // it holds whichever handler was built last.
                    userHandler = new ForegroundUserSpaceManager(appContext, MultiUserManager.getMyUserId());
                } else {
                    userHandler = new BackgroundUserSpaceManager(appContext, MultiUserManager.getMyUserId());
                }
                if ("android.intent.action.USER_SWITCHED".equals(action)) {
                    userHandler.onUserChanged();
                } else if ("android.intent.action.USER_REMOVED".equals(action)) {
                    userHandler.handleUserRemoved(intent);
                }
            }
        });
    }
}
