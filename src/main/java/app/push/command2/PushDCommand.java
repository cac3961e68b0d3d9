/*
 * Internal command with the fixed id 2014 that carries no data: readFrom and writeTo are empty, so
 * only the id itself travels.
 */
package app.push.command2;

import push.message.PushCommand;
import push.message.PushRequest;

public class PushDCommand extends PushCommand {
    public PushDCommand() {
        super(2014);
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
        return "PushDCommand";
    }
}
