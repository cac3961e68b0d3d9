/*
 * Turns a raw response string into a typed result. handle calls parse, then the subclass's
 * deliver, then the callback, passing the same request id and code to each. A null callback skips
 * only that final notification.
 */
package app.result;

/**
 * Convert response data to business model and notify callback
 */
public abstract class AbstractResultHandler<T> implements ResponseHandler {

    protected Callback callback;

    public AbstractResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void handle(int requestId, int resultCode, String data) {
        T result = parse(requestId, resultCode, data);
        deliver(requestId, resultCode, result);

        if (callback != null) {
            callback.onResult(requestId, resultCode, result);
        }
    }

    protected abstract T parse(int requestId, int resultCode, String data);

    /**
     * onParse处理后之类进行扩展，如果需要convert后基本数据，需要做这些操作
     */
    protected abstract void deliver(int requestId, int resultCode, T result);
}
