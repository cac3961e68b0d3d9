/*
 * Mutable holder for one int count, starting at zero.
 */
package app.model;

public class CounterItem {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int newCount) {
        this.count = newCount;
    }
}
