/*
 * Sends the fixed command id 1003 without any payload of its own; both the read and write hooks
 * are empty.
 */
package app.push.command;

import push.message.PushCommand;
import push.message.PushRequest;

public class RegisterClientCommand extends PushCommand {
    public RegisterClientCommand() {
        super(1003);
    }

    @Override
    protected void readFrom(PushRequest request) {

    }

    @Override
    protected void writeTo(PushRequest request) {

    }

    @Override
    public String toString() {
        return "RegisterClientCommand";
    }
}
