package app.push.command2;

import push.message.PushRequest;

/**
 * Tells the client app that a message was recalled: its message id and app type.
 */
public class RecycleMsgReceiveCommand extends NotifyCommand {

    private long messageId;
    private int appType;

    public RecycleMsgReceiveCommand() {
        super(7);
    }

    @Override
    protected void readFrom(PushRequest request) {
        super.readFrom(request);
        this.messageId = request.getLong("message_id", -1L);
        this.appType = request.getInt("app_type", 0);
    }

    @Override
    protected void writeTo(PushRequest request) {
        super.writeTo(request);
        request.putLong("message_id", messageId);
        request.putInt("app_type", appType);
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    @Override
    public String getPayloadKey() {
        return String.valueOf(messageId);
    }

    @Override
    public String toString() {
        return "RecycleMsgReceiveCommand";
    }
}
