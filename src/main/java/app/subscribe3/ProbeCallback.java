/*
 * Lookups of support and a timestamp for each registration ID, plus a reset hook.
 */
package app.subscribe3;

public interface ProbeCallback {
    boolean isSupported(String regId);

    long getTimestamp(String regId);

    void reset();
}
