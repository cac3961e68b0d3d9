package app.callback;

/**
 * 推送状态回调
 */
public interface StatusListener {

    /**
     * 消息延迟显示回调
     *
     * @param pushMode 消息类型
     */
    void onDelay(int pushMode);

    /**
     * 弹出通知回调
     *
     * @param pushMode 消息类型
     */
    void onNotify(int pushMode);
}
