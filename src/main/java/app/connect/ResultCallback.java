/*
 * Callback for a typed result carrying a failure code or success state.
 */
package app.connect;

public interface ResultCallback<T> {
    void onFailure(int errorCode, T result);
    void onSuccess(int state, T result);
}
