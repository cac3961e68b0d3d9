package island.live;

import ad.util.MessageIdentity;

/**
 * A shown catalog (badge) notification. The natural order puts the oldest post first, so the
 * first element after sorting is the one withdrawn.
 */
public class CatalogMessage implements Comparable<CatalogMessage> {
    private final String messageId;
    private final String packageName;
    private final int userId;
    private final long postTime;
    private final int notifyId;

    public CatalogMessage(String messageId, String packageName, int userId, long postTime, int notifyId) {
        this.messageId = messageId;
        this.packageName = packageName;
        this.userId = userId;
        this.postTime = postTime;
        this.notifyId = notifyId;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getUserId() {
        return userId;
    }

    public MessageIdentity getMessageIdentity() {
        return new MessageIdentity(messageId, userId);
    }

    @Override
    public int compareTo(CatalogMessage other) {
        return Long.compare(postTime, other.postTime);
    }

    @Override
    public String toString() {
        return "CatalogMessage{messageId=" + messageId + ", pkg=" + packageName + ", userId=" + userId
                + ", postTime=" + postTime + ", notifyId=" + notifyId + "}";
    }
}
