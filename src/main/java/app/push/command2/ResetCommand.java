package app.push.command2;

import push.message.PushCommand;
import push.message.PushRequest;

public class ResetCommand extends PushCommand {
    public ResetCommand() {
        // Fixed command id 2012. There are no fields, so readFrom and writeTo move nothing.
        super(2012);
    }

    @Override
    public boolean isInternalCommand() {
        return true;
    }

    @Override
    protected void readFrom(PushRequest request) {
    }

    @Override
    protected void writeTo(PushRequest request) {
    }

    @Override
    public String toString() {
        return "ResetCommand";
    }
}
