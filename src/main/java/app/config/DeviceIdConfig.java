package app.config;

/**
 * Server setting for device identifiers: how long a fetched identifier stays cached in memory.
 */
public interface DeviceIdConfig {
    long getDeviceIdMemoryCacheTime();
}
