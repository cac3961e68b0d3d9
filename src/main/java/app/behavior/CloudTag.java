/*
 * Plain holder pairing a cloud tag string with the counter state inherited from CounterItem.
 */
package app.behavior;

import app.model.CounterItem;

public class CloudTag extends CounterItem {
    private String tags;

    public CloudTag() {
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
