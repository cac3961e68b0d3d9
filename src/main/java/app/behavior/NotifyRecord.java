package app.behavior;

/**
 * One shield event of an app: package, user id, time and source type (1 notification channel
 * closed, 2 app blocked).
 */
public class NotifyRecord {
    private final String messageId;
    private final String content;
    private long timestamp;
    private int type;

    public NotifyRecord(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
