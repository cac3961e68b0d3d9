package app.behavior;

/**
 * The stored context of one message for the shield model (event_cxt_table): message id, user id,
 * package, the context text and its status.
 */
public class ModelRecord {
    private final String messageId;
    private final String userId;
    private String packageName;
    private String params;
    private int status;

    public ModelRecord(String messageId, String userId) {
        this.messageId = messageId;
        this.userId = userId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
