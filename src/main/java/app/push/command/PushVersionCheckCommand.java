/*
 * Sends the fixed command id 2000 with no payload; readFrom and writeTo do nothing, so only the
 * base command data travels.
 */
package app.push.command;

import push.message.PushCommand;
import push.message.PushRequest;

public class PushVersionCheckCommand extends PushCommand {
    public PushVersionCheckCommand() {
        super(2000);
    }

    @Override
    protected void readFrom(PushRequest request) {
    }

    @Override
    protected void writeTo(PushRequest request) {
    }

    @Override
    public String toString() {
        return "PushVersionCheckCommand";
    }
}
