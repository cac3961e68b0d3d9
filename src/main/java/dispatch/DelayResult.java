package dispatch;

/**
 * What a delay strategy decided for one message: held back (delayed), dropped (intercepted), or
 * neither, with the code that goes with it.
 */
public class DelayResult {

    private final boolean delayed;

    private final boolean intercepted;

    private final int code;

    public DelayResult(boolean delayed, boolean intercepted, int code) {
        this.delayed = delayed;
        this.intercepted = intercepted;
        this.code = code;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public boolean isIntercepted() {
        return intercepted;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "DelayResult{delayed=" + delayed + ", intercepted=" + intercepted + ", code=" + code + "}";
    }
}
