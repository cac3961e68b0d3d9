/*
 * Declares subscription operations: reset, release, and subscribe or unsubscribe by package and
 * id.
 */
package app.subscribe2;

import app.connect.ResultCallback;
import app.model.SubscribeItem;

public interface SubscribeListener<T> {
    void reset();
    void release();
    void subscribe(String pkg, int subId, ResultCallback<SubscribeItem> callback);
    void unsubscribe(String pkg,int subId);
}
