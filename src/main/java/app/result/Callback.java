/*
 * Receives the typed model that a handler produced for a request.
 */
package app.result;

public interface Callback<T> {
    void onResult(int requestId, int resultCode, T model);
}
