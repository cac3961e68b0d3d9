package app.push.command2;

import push.message.PushCommand;
import push.message.PushRequest;

/**
 * Command 2009: refresh the connect configuration from the server.
 */
public class ConfigUpdateCommand extends PushCommand {

    public ConfigUpdateCommand() {
        super(2009);
    }

    @Override
    protected void readFrom(PushRequest request) {
    }

    @Override
    protected void writeTo(PushRequest request) {
    }

    @Override
    public String toString() {
        return "ConnectConfigUpdateCommand";
    }
}
