/*
 * Command type 1004 carrying a single flag that asks for an immediate connection. The flag
 * defaults to false and is read and written under one boolean key.
 */
package app.push.command;

import push.message.PushCommand;
import push.message.PushRequest;

public class ConnectCommand extends PushCommand {

    /**
     * Stays false unless a sender sets it or readFrom finds the key set in a request.
     */
    private boolean needConnectImmediate = false;

    public ConnectCommand() {
        super(1004);
    }

    @Override
    public String toString() {
        return "ConnectCommand";
    }

    @Override
    protected void readFrom(PushRequest request) {
        // An absent key reads as false; writeTo writes under the same key, so the two must change
        // together.
        needConnectImmediate = request.getBoolean("com.bbk.push.ikey.NEED_CONNECT_IMMEDIATE", false);
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putBoolean("com.bbk.push.ikey.NEED_CONNECT_IMMEDIATE", needConnectImmediate);
    }

    public boolean isNeedConnectImmediate() {
        return needConnectImmediate;
    }

    public void setNeedConnectImmediate(boolean needConnectImmediate) {
        this.needConnectImmediate = needConnectImmediate;
    }
}
