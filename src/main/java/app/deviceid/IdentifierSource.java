package app.deviceid;

/**
 * The device identifiers last made known to the server: saved when the device registers and when
 * a change has been synced, and compared against on each check.
 */
public interface IdentifierSource {
    void onRegistered();

    void onSyncSuccess();

    void applyIdentifiers();
}
