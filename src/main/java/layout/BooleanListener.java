/*
 * Callback that reports a state change with a single withoutAlert flag.
 */
package layout;

public interface BooleanListener {
    void onStateChanged(boolean withoutAlert);
}
