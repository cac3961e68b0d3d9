package dispatch;

import com.vivo.push.docking.MessageStore.StoredMessage;

/**
 * 消息通知监听器
 */
public interface NotifyListener {
    /**
     * 当消息通知发送时调用
     *
     * @param message 已发送的消息
     */
    public void onMsgStartDispatch(StoredMessage message);

    /**
     * 当消息通知发送结果时调用
     * 
     * @param result  发送结果
     * @param message 消息
     */
    public void onPullingUp(boolean result, StoredMessage message);
}
