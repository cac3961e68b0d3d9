/*
 * Generic contract for adding, removing and listing items of type T.
 */
package app.callback;

import java.util.List;

public interface Registry<T> {

    /*
     * 注册
     */
    void register(T t);

    /*
     * 反注册
     */
    void unregister(T t);

    List<T> getItems();
}
