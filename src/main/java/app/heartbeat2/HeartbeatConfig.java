/*
 * Supplies the dynamic strategy together with a static interval and a ping timeout.
 */
package app.heartbeat2;

public interface HeartbeatConfig {
    DynamicHbStrategy getDynamicHbStrategy();
    long getStaticHbInterval();
    long getPingTimeOut();
 }
