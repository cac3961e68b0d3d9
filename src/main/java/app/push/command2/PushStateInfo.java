package app.push.command2;

import push.message.PushCommand;
import push.message.PushRequest;

/**
 * Command 0: start the push connection, recording whether the sending app supports switches.
 */
public class PushStateInfo extends PushCommand {

    private int supportSwitch;

    public PushStateInfo() {
        super(0);
    }

    @Override
    protected void readFrom(PushRequest request) {
        this.supportSwitch = request.getInt("support_switch", 0);
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putInt("support_switch", supportSwitch);
    }

    public int getSupportSwitch() {
        return supportSwitch;
    }

    @Override
    public String toString() {
        return "PushStateInfo";
    }
}
