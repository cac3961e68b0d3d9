/*
 * Read-only view of dynamic heartbeat parameters, implemented by DynamicHbConfig with built-in
 * fallbacks.
 */
package app.heartbeat2;

public interface DynamicHbStrategy {
    long getHbStep();
    long getFirstHbInterval();
    int getSuccessTryCount();
    long getMaxStorageTime();
    long getMinInterval();
    int getMaxRecordCount();
    long getMaxInterval();
}
