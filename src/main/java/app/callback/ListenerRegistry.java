/*
 * Keeps listeners of type T in a copy-on-write list; register and unregister ignore null and take
 * both the instance monitor and a private lock.
 */
package app.callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 线程安全的监听器注册表
 */
public class ListenerRegistry<T> implements Registry<T> {

    private List<T> items = new CopyOnWriteArrayList<T>();
    private Object lockObj = new Object();

    public synchronized void register(T listener) {
        if (listener != null) {
            synchronized (lockObj) {
                items.add(listener);
            }
        }
    }

    public synchronized void unregister(T listener) {
        if (listener != null) {
            synchronized (lockObj) {
                items.remove(listener);
            }
        }
    }

    /**
     * Returns the live list, not a copy; iterating it walks a snapshot, so callers may loop while
     * others register.
     */
    public synchronized List<T> getItems() {
        return items;
    }
}
