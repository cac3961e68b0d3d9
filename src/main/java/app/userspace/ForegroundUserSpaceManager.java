/*
 * On a user change, runs the base cleanup and then starts an interval-based MQTT connect for the
 * foreground user, unless MqttPushConnection already reports connected.
 */
package app.userspace;

import android.content.Context;

import app.channel.LocalNotificationControlManager;

import com.vivo.push.docking.MqttPushConnection;

import ad.util.MqttAction;

import app.util2.Logger2;

/**
 * 前台用户空间管理器，用户变化时若未连接则尝试连接Mqtt
 */
public class ForegroundUserSpaceManager extends UserSpaceManager {

    public ForegroundUserSpaceManager(Context context, int userId) {
        super(context, userId);
    }

    @Override
    public void onUserChanged() {
        super.onUserChanged();
        Logger2.infoJoin("BackgroundUserSpaceManager", "foreground user ", Integer.valueOf(userId), " , try connect");
        Context ctx = context;
        if (ctx != null) {
            if (!MqttPushConnection.getInstance(ctx).isConnected()) {
                Logger2.infoJoin("BackgroundUserSpaceManager", "foreground user ", Integer.valueOf(userId), " is not connected , try to connect");
                MqttAction.getInstance(context).connectWithInterval(true);
            } else {
                Logger2.infoJoin("BackgroundUserSpaceManager", "foreground user ", Integer.valueOf(userId), " is connected");
            }
        } else {
            Logger2.info("BackgroundUserSpaceManager", "context is null");
        }
        // The logger and the pending local notifications are flushed on every path, including a
        // null context or an existing connection.
        Logger2.flush();
        LocalNotificationControlManager.getInstance().flushPendingNotifications();
    }
}
