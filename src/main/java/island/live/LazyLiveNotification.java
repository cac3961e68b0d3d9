/*
 * Defers building a LiveNotificationInfo until it is first requested, then caches it so that later
 * calls return the same instance.
 */
package island.live;

import com.vivo.push.core.proto.MqttPublishPayload;
import com.vivo.push.docking.MessageStore;

public class LazyLiveNotification {
    private MqttPublishPayload.LiveNotification notification;
    private LiveNotificationInfo notificationInfo;
    private MessageStore.StoredMessage message;

    public LazyLiveNotification(MqttPublishPayload.LiveNotification paramLiveMqttPush, MessageStore.StoredMessage paramPushMessage) {
        this.notification = paramLiveMqttPush;
        this.message = paramPushMessage;
    }

    public LiveNotificationInfo getNotificationInfo() {
        if (null == this.notificationInfo) {
            // The sender identity and message id are read from the stored message only on this
            // first call.
            this.notificationInfo = new LiveNotificationInfo(this.notification, this.message.getSenderIdentity(), this.message.getMessageId());
        }
        return this.notificationInfo;
    }
}
