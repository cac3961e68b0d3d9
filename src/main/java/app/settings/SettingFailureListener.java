package app.settings;

/**
 * Told when reading or writing the server's push settings fails.
 */
public interface SettingFailureListener {

    void onInitFailed();

    void onConfigVersionMissing();

    void onExceptionFailed(Exception e);

    void onPushStopped(String reason);

    void onTimeout();

    void onPushFailed();

    void onErrorWithData(Exception e, String originalData);

    void onSettingsFailed();
}
