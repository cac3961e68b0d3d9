/*
 * Pairs a request's data with its ResultCallback so both travel as one subscribe argument.
 */
package ad.util;

import app.connect.ResultCallback;

/**
 * Temporarily keeps the Request Channel callback.
 */
public class RequestHolder {
    private Object payload;
    private ResultCallback callback;

    public RequestHolder(Object obj, ResultCallback resultCallback) {
        this.callback = resultCallback;
        this.setPayload(obj);
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public Object getPayload() {
        return payload;
    }

    /**
     * The payload can be replaced after construction; the callback is fixed.
     */
    public void setPayload(Object obj) {
        payload = obj;
    }
}
