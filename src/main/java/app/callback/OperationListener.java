package app.callback;

/**
 * 推送操作回调
 */
public interface OperationListener {

    /**
     * 消息延迟显示回调
     *
     * @param delayTime 延迟的时间
     * @param pushMode  消息类型
     */
    void onDelayed(int pushMode, long delayTime);

    /**
     * 取消通知
     *
     * @param pushMode 消息类型
     */
    void onCancel(int pushMode);

    /**
     * 清除通知
     */
    void onClear();

    /**
     * 更新通知
     *
     * @param pushMode 消息类型
     */
    void onUpdate(int pushMode);

    /**
     * 删除通知
     *
     * @param pushMode 消息类型
     */
    void onRemove(int pushMode);

}
