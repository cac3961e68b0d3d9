/*
 * Carries a request id and a status code through PushRequest; subclasses extend readFrom and
 * writeTo by calling these versions first and then moving their own keys.
 */
package app.push.command2;

import push.message.PushCommand;
import push.message.PushRequest;

public class OnReceiveCommand extends PushCommand {

    private String requestId = null;
    private int statusCode = 0;

    public OnReceiveCommand(int commandId) {
        super(commandId);
    }

    @Override
    protected void readFrom(PushRequest request) {
        this.requestId = request.getString("req_id");
        // Passing the current value as the default means a request without the status key leaves
        // statusCode unchanged, which is 0 on a fresh object.
        this.statusCode = request.getInt("status_msg_code", this.statusCode);
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putString("req_id", this.requestId);
        request.putInt("status_msg_code", this.statusCode);
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return "OnReceiveCommand";
    }
}
