/*
 * Base for per-user space managers: it stores the context and user id and treats user id 0 as the
 * main user. Only the main user acts on user events. It records each removed user and clears that
 * user's data, and on a user change it calls MultiUserManager.clearRemovedUsers.
 */
package app.userspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.user.MultiUserManager;
import app.user.RemoveUserPreferenceManager;

import app.util2.Logger2;

/**
 * 多用户空间管理基类，处理用户变化、用户移除等事件的公共逻辑
 */
public class UserSpaceManager {
    private static final String TAG = "UserSpaceManager";

    protected Context context;
    protected int userId;
    protected boolean mainUser;

    public UserSpaceManager(Context context, int userId) {
        this.context = context;
        this.userId = userId;
        // 用户ID为0时是主用户
        this.mainUser = (userId == 0);
    }

    /**
     * 处理用户移除事件，记录被删除的用户ID
     */
    public void handleUserRemoved(Intent intent) {
        if (intent == null) {
            Logger2.info(TAG, "intent is null , can not report");
            return;
        }
        if (!mainUser) {
            Logger2.info(TAG, "not main user , do not report user remove");
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                // The removed id comes from the standard user-handle extra; if it is missing or
                // not an Integer, the unboxing or cast throws and is caught, so nothing is
                // recorded.
                int removedUserId = ((Integer) extras.get("android.intent.extra.user_handle")).intValue();
                Logger2.infoJoin(TAG, "user ", Integer.valueOf(removedUserId), " removed");
                // The id is recorded before MultiUserManager.clearUser runs, so a failure in
                // clearUser still leaves it recorded.
                RemoveUserPreferenceManager.getInstance().addRemovedUser(String.valueOf(removedUserId));
                MultiUserManager.clearUser(String.valueOf(removedUserId));
            } catch (Exception e) {
                Logger2.error(TAG, "get removed user id err , " + e.getMessage());
            }
        }
    }

    /**
     * Both subclasses call this first, so the main-user cleanup runs before their own connect or
     * stop steps.
     */
    public void onUserChanged() {
        if (mainUser) {
            MultiUserManager.clearRemovedUsers();
        }
    }
}
