package app.dataclear;

/**
 * Told by DeviceStateChecker when it finds the device reset or the engine's data cleared.
 */
public interface DataClearListener {
    void onDeviceReset();

    void onEngineDataCleared();
}
