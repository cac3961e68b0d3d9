package app.push.command2;

import com.vivo.pushcommon.model.TransmissionMessage;

/**
 * A pass-through message for the client app; subclasses fill and write the message.
 */
public abstract class MessageCommand extends NotifyCommand {

    protected TransmissionMessage message;

    public MessageCommand() {
        super(4);
    }
}
