package app.callback;

import ad.util.MessageIdentity;

import com.vivo.push.docking.MessageStore.StoredMessage;

/**
 * 消息状态回调
 */
public interface MessageStatusListener {

    /**
     * 消息显示回调
     *
     * @param message 待显示的消息实体
     */
    void onMessageShow(StoredMessage message);

    /**
     * 消息分发回调
     *
     * @param message 已分发的消息实体
     */
    void onMessageDispatchSuccess(StoredMessage message);

    /**
     * 消息显示延迟回调
     *
     * @param message   已分发的消息实体
     * @param delayTime 延迟时间
     */
    void onMessageDelayed(StoredMessage message, int delayTime);

    /**
     * 消息拦截回调
     *
     * @param message         已分发的消息实体
     * @param interceptedType 拦截类型/原因
     */
    void onMessageIntercepted(StoredMessage message, int interceptedType);

    /**
     * 消息清除回调
     *
     * @param messageIdentity 消息身份信息
     */
    void onMessageClear(MessageIdentity messageIdentity);
}
