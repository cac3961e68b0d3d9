package push.trace;

import ad.util.MessageIdentity;

/**
 * Receives one trace node per call; the final call for a message sets isDispatchComplete.
 */
public interface TraceCallback {

    /**
     * 接收到消息 分发给业务方
     * @param isDispatchComplete 是否下发完成 区分是否清除本地缓存数据和上传msgTrace 消息轨迹
     */
    void onMessageNodeDispatchResult(MessageIdentity messageIdentity, int resultCode, String nodeName, boolean isDispatchComplete);

}
