package app.dataclear;

/**
 * Checks at start whether the device was reset or the engine's data cleared since the last run.
 */
public interface DeviceCheck {
    void checkEngineDataIsCleared();
}
