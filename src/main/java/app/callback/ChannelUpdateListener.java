package app.callback;

import android.app.NotificationChannel;

/**
 * 消息渠道状态更新回调
 */
public interface ChannelUpdateListener {

    /**
     * 有消息渠道信息更新时的回调
     *
     * @param packageName 应用包名
     * @param uid         app uid
     * @param channel     消息渠道信息
     * @param channelType 消息渠道当前状态
     */
    void onChannelUpdated(String packageName, int uid, NotificationChannel channel, int channelType);

}
