package app.result;

import net.ConnectTask.OnParseListener;

/**
 * Forwards parse events to the wrapped result first, then to the delegate listener,
 * which is also handed the wrapped result.
 */
public class DelegatingResult extends BaseResult {

    private final BaseResult baseResult;
    private final OnParseListener listener;

    public DelegatingResult(BaseResult result, OnParseListener delegate) {
        this.baseResult = result;
        this.listener = delegate;
    }

    @Override
    public void onParse(int code, Object msg) {
        if (baseResult != null) {
            baseResult.onParse(code, msg);
        }

        // The delegate hears nothing without a wrapped result. With one, it gets the raw parse
        // event first, then the wrapped result.
        if (listener != null && baseResult != null) {
            listener.onParse(code, msg);

            listener.onResult(baseResult);
        }
    }

    /**
     * Results reach the delegate from onParse, so this wrapper's own callback does nothing.
     */
    @Override
    public void onResult(BaseResult result) {
        // ignore
    }
}
