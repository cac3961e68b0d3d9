/*
 * Declares unsubscribing an app for a user, with or without a reason code, and reporting an
 * unsubscribe event.
 */
package app.action;

public interface AppActionHandler {
    int unsubscribeApp(String tag, String packageName, int userId, boolean flag, int reasonCode);

    void reportUnsubscribe(String packageName, int userId, int reasonCode);

    @Deprecated
    int unsubscribeApp(String tag, String packageName, int userId, boolean flag);
}
