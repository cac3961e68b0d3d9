/*
 * Stand-in for the maker's hidden framework class that answers ROM feature queries (feature
 * switches and their attributes, configured in the phone's system image). A host has no such
 * configuration: every feature is unsupported and every attribute gives the caller's default.
 */
package android.util;

public final class FtFeature {
    private FtFeature() {
    }

    public static boolean isFeatureSupport(String feature) {
        return false;
    }

    public static String getFeatureAttribute(String feature, String attribute, String defaultValue) {
        return defaultValue;
    }
}
