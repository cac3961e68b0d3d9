/*
 * Pairs a deduplication key with an event; toString gives "ID:<key>;DATA:<event>".
 */
package app.monitor;

import com.vivo.analytics.single.SingleEvent;

public class MonitorRecord {
    public String key;
    public SingleEvent event;

    @Override
    public String toString() {
        return "ID:" + this.key + ";DATA:" + this.event;
    }
}
