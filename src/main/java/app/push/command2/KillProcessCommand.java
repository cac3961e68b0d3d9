package app.push.command2;

import push.message.PushCommand;
import push.message.PushRequest;

/**
 * Sent by the crash handler to this app's own PushService: stop flag 2 makes the service destroy
 * the engine and end the process.
 */
public class KillProcessCommand extends PushCommand {

    public KillProcessCommand() {
        super(2008);
    }

    @Override
    protected void readFrom(PushRequest request) {
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putInt("extra_stop_service_flag", 2);
    }

    @Override
    public String toString() {
        return "KillProcessCommand";
    }
}
