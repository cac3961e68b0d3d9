/*
 * Contract for a path-backed store that is opened, queried by key, pruned and closed.
 */
package app.notifytrack;

public interface EventStore {
    boolean contains(String str);

    void open();

    void close();

    String getPath();

    boolean remove(String str);
}
