/*
 * Holds seven message fields set once in the constructor and read through getters. Nothing is
 * validated, so nulls are stored as given.
 */
package island.live;

public class MessageParams {
    private String category;
    private String content;
    private int priority;
    private String title;
    private String url;
    private String packageName;
    private String messageId;

    /**
     * Five of the parameters are Strings, so passing them in the wrong order still compiles.
     * Callers must follow this order: messageId, packageName, category, title, priority, content,
     * url.
     */
    public MessageParams(String messageId, String packageName, String category, String title, int priority, String content, String url) {
        this.messageId = messageId;
        this.packageName = packageName;
        this.category = category;
        this.title = title;
        this.priority = priority;
        this.content = content;
        this.url = url;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getTitle() {
        return this.title;
    }

    public String getCategory() {
        return this.category;
    }

    public String getContent() {
        return this.content;
    }

    public String getUrl() {
        return this.url;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getMessageId() {
        return this.messageId;
    }
}
