/*
 * Holds one usage entry: a label fixed at construction, which has no setter, plus a title, count
 * and byte count that start at null or zero until their setters run.
 */
package app.usage;

public class UsageRecord {
    private int count;
    private String label;
    private long byteCount;
    private String title;

    public UsageRecord(String str) {
        this.label = str;
    }

    public String getTitle() {
        return this.title;
    }

    public String getLabel() {
        return this.label;
    }

    public int getCount() {
        return this.count;
    }

    public long getByteCount() {
        return this.byteCount;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setCount(int i) {
        this.count = i;
    }

    public void setByteCount(long j) {
        this.byteCount = j;
    }
}
