package app.callback;

import ad.util.MessageIdentity;

import java.util.Map;

/**
 * 通知事件回调
 */
public interface NotifyEventListener {

    /**
     * 通知显示事件
     *
     * @param messageIdentity 消息id
     * @param extras 其他附加数据
     */
    void onNotifyShowEvent(MessageIdentity messageIdentity, Map<String, String> extras);

    /**
     * 通知曝光事件
     *
     * @param messageIdentity 消息id
     * @param extras 其他附加数据
     */
    void onNotifyExposedEvent(MessageIdentity messageIdentity, Map<String, String> extras);
}
