package app.silence;

import android.app.NotificationChannel;

/**
 * @Description:渠道静默回调接口
 */
public interface ChannelSilenceCallback {

    /**
     * 处理渠道重要度变更
     *
     * @param pkg    包名
     * @param userId 用户id
     * @param channel 渠道信息
     * @param eventType 事件类型
     * @return 事件处理结果码
     */
    int onChannelImportanceChanged(String pkg, int userId, NotificationChannel channel, int eventType);

    /**
     * 上报渠道重要度变更事件
     *
     * @param pkg 包名
     * @param userId 用户id
     * @param channelId 渠道id
     * @param actType 事件类型
     */
    void reportChannelAction(String pkg, int userId, String channelId, int actType);

    /**
     * 上报静默事件
     *
     * @param pkg 包名
     * @param userId  用户id
     * @param channelId 渠道id
     * @param silType 事件类型
     */
    void reportSilenceEvent(String pkg, int userId, String channelId, int silType);

    /**
     * 更新渠道静默数据
     *
     * @param pkg 包名
     * @param userId 用户id
     * @param record 静默数据
     */
    void updateSilenceRecord(String pkg, int userId, ChannelSilenceRecord record);

    /**
     * 获取渠道的静默信息
     *
     * @param pkg       包名
     * @param userId    用户id
     * @param channelId 渠道id
     * @return 渠道的静默信息
     */
    ChannelSilenceRecord getSilenceRecord(String pkg, int userId, String channelId);
}
