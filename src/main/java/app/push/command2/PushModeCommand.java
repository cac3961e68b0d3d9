/*
 * Internal command with the fixed id 2011 that carries one integer mode type, written under the
 * same key it is read from and exposed through getMode.
 */
package app.push.command2;

import push.message.PushCommand;
import push.message.PushRequest;

public class PushModeCommand extends PushCommand {
    private int modeType;

    public PushModeCommand() {
        super(2011);
        this.modeType = 0;
    }

    @Override
    public boolean isInternalCommand() {
        return true;
    }

    @Override
    protected void readFrom(PushRequest request) {
        // A request without the mode key gives 0, the same value the constructor sets.
        this.modeType = request.getInt("com.bbk.push.ikey.MODE_TYPE", 0);
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putInt("com.bbk.push.ikey.MODE_TYPE", this.modeType);
    }

    public int getMode() {
        return this.modeType;
    }

    @Override
    public String toString() {
        return "PushModeCommand";
    }
}
