/*
 * Callback that receives plain text messages and integer-coded status updates paired with text.
 */
package app.callback3;

public interface TaskCallback {
    void onMessage(String s);
    void onStatus(int i, String s);
}
