/*
 * Extends CounterItem with one integer level, read and written through a getter and setter.
 */
package ad.model;

import app.model.CounterItem;

public class AdMessageExt extends CounterItem {

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
