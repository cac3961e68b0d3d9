/*
 * Callbacks for a notification message click and a third-party app's acknowledgement of it.
 */
package app.notify.click;

public interface ClickCallback {
    void onMsgClick(long msgId, int userId, String clickTime, String pkgName);

    void onSendThirdAppAckResult(String msgId, int userId, String srcPkg);
}
