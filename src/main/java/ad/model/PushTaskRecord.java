/*
 * Holds one push task: its payload, target package name, category and retry count, plus a
 * timestamp and a priority that only their setters fill in.
 */
package ad.model;

public class PushTaskRecord {
    private String category;
    private long timestamp;
    private int priority;
    private String payload;
    private String packageName;
    private int retryCount;

    // 构造方法
    public PushTaskRecord() {
    }

    // 构造方法
    public PushTaskRecord(String payload, String packageName, String category, int retryCount) {
        // Timestamp and priority are not set here and stay 0 until their setters run.
        this.payload = payload;
        this.packageName = packageName;
        this.category = category;
        this.retryCount = retryCount;
    }

    // 属性getter
    public String getCategory() {
        return category;
    }
    public int getPriority() {
        return priority;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public String getPackageName() {
        return packageName;
    }
    public String getPayload() {
        return payload;
    }
    public int getRetryCount() {
        return retryCount;
    }

    // 属性setter
    public void setCategory(String category) {
        this.category = category;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setPayload(String payload) {
        this.payload = payload;
    }
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

}
