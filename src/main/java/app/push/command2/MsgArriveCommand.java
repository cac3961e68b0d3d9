package app.push.command2;

import push.message.PushCommand;
import push.message.PushRequest;

/**
 * Command 5: a client app acknowledges a message; a monitor id marks a monitoring ack.
 */
public class MsgArriveCommand extends PushCommand {

    private String messageId;
    private String monitorId;

    public MsgArriveCommand() {
        super(5);
    }

    @Override
    protected void readFrom(PushRequest request) {
        this.messageId = request.getString("message_id");
        this.monitorId = request.getString("monitor_id");
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putString("message_id", messageId);
        request.putString("monitor_id", monitorId);
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMonitorId() {
        return monitorId;
    }

    @Override
    public String toString() {
        return "MsgArriveCommand";
    }
}
