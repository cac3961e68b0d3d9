/*
 * Base for notification commands that carry a security content string and a notify id on top of
 * the request id and status code moved by OnReceiveCommand; subclasses must supply only the
 * payload key.
 */
package app.push.command2;

import push.message.PushRequest;

public abstract class NotifyCommand extends OnReceiveCommand {

    private String securityContent;
    private long notifyId;
    private boolean sticky;

    public NotifyCommand(int commandId) {
        super(commandId);
    }

    @Override
    protected void readFrom(PushRequest request) {
        // The parent call moves the request id and status code; without it those fields would stay
        // unread.
        super.readFrom(request);
        this.securityContent = request.getString("OnVerifyCallBackCommand.EXTRA_SECURITY_CONTENT");
        // A request without a notify id yields -1.
        this.notifyId = request.getLong("notify_id", -1L);
    }

    @Override
    protected void writeTo(PushRequest request) {
        super.writeTo(request);
        request.putString("OnVerifyCallBackCommand.EXTRA_SECURITY_CONTENT", this.securityContent);
        // Only the security content and notify id are written at this level; the sticky flag is
        // not.
        request.putLong("notify_id", this.notifyId);
    }

    public long getNotifyId() {
        return this.notifyId;
    }

    public String getSecurityContent() {
        return this.securityContent;
    }

    public void setNotifyId(long notifyId) {
        this.notifyId = notifyId;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setSecurityContent(String securityContent) {
        this.securityContent = securityContent;
    }

    public abstract String getPayloadKey();
}
