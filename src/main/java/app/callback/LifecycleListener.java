/*
 * Callback interface with start and stop notifications for its implementers.
 */
package app.callback;

public interface LifecycleListener {

    /**
     * 开始回调
     */
    void onStart();

    /**
     * 停止回调
     */
    void onStop();
}
