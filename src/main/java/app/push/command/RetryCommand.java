/*
 * Carries one integer retry code under "retry_code" with the fixed id 1005. The no-argument
 * constructor uses -1, and readFrom passes -1 as its fallback.
 */
package app.push.command;

import push.message.PushCommand;
import push.message.PushRequest;

public class RetryCommand extends PushCommand {
    private int retryCode;

    public RetryCommand() {
        super(1005);
        this.retryCode = -1;
    }

    public RetryCommand(int retryCode) {
        super(1005);
        this.retryCode = retryCode;
    }

    @Override
    protected void readFrom(PushRequest request) {
        this.retryCode = request.getInt("retry_code", -1);
    }

    @Override
    protected void writeTo(PushRequest request) {
        request.putInt("retry_code", retryCode);
    }

    public int getRetryCode() {
        return retryCode;
    }

    @Override
    public String toString() {
        // Example: a command created without a code prints as RetryCommand(-1).
        return "RetryCommand(" + retryCode + ")";
    }
}
