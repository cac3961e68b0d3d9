package app.push.command2;

import push.message.PushCommand;
import push.message.PushRequest;

/**
 * Tells the client app how its notification guide dialog (content request 2022) ended when it
 * was neither shown nor failed: 1 allow, 2 cancel, 3 back, 4 other dismissal.
 */
public class GuideResultCommand extends PushCommand {

    private int result;

    public GuideResultCommand(int result) {
        super(2022);
        this.result = result;
    }

    @Override
    protected void readFrom(PushRequest request) {
        this.result = request.getInt("guide_result", 0);
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putInt("guide_result", this.result);
    }

    @Override
    public String toString() {
        return "GuideResultCommand";
    }
}
