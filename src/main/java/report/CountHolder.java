/*
 * Mutable holder that pairs a running count with a limit and a label. add changes the count by a
 * signed delta and never checks it against the limit; int arithmetic wraps on overflow.
 */
package report;

public class CountHolder {
    private int count;
    private int limit;
    private String label;

    public void add(int delta) {
        this.count += delta;
    }

    public int getLimit() {
        return limit;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public void setLimit(int mMaxSize) {
        this.limit = mMaxSize;
    }

    public void setCount(int mCurSize) {
        this.count = mCurSize;
    }

    public void setLabel(String type) {
        this.label = type;
    }
}
