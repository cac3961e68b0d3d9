package app.mqtt.util;

/**
 * Says whether a feature is on; FeatureGate asks it.
 */
public interface FlagSource {
    boolean isEnabled();
}
