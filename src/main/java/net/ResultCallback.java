/*
 * Callback receiving a result's UI type, numeric code and message.
 */
package net;

public interface ResultCallback {
    void onResult(int uiType, int code, String message);
}
