/*
 * Singleton switch whose isEnabled asks the FlagSource set through setListener. It reports false
 * until one is set, or after it is cleared with null.
 */
package app.mqtt.util;

public class FeatureGate {
    private static volatile FeatureGate instance = null;
    private FlagSource listener;

    private FeatureGate() {
    }

    /**
     * Creates the gate on the first call, under the class lock.
     */
    public static synchronized FeatureGate getInstance() {
        FeatureGate featureGate;
        synchronized (FeatureGate.class) {
            if (instance == null) {
                instance = new FeatureGate();
            }
            featureGate = instance;
        }
        return featureGate;
    }

    public boolean isEnabled() {
        if (this.listener != null) {
            return this.listener.isEnabled();
        }
        return false;
    }

    /**
     * Replaces any earlier source, and later isEnabled calls ask the new one.
     */
    public void setListener(FlagSource flagSource) {
        this.listener = flagSource;
    }
}
