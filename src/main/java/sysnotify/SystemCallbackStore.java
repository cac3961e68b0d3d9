package sysnotify;

/**
 * 系统消息页，点击回调手机用户点击，系统消息页面的各个位置和按钮，回调状态存储接口
 */
public interface SystemCallbackStore {

    /**
     * 存储系统消息页回调状态
     *
     * @param bean 状态
     */
    void saveStatus(SystemCallbackBean bean);

    /**
     * 获取存储的状态
     */
    SystemCallbackBean getStatus();

    /**
     * 清理存储状态
     */
    void clearStatus();

}
