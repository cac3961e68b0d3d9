package feature;

import app.util2.Logger2;

/**
 * ROM version of the device (e.g. "4.0") from the vendor framework's build info
 * (android.os.FtBuild), read by reflection; null where the framework lacks it.
 */
public class RomVersionProvider {
    private static final RomVersionProvider INSTANCE = new RomVersionProvider();

    private RomVersionProvider() {
    }

    public static RomVersionProvider getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        try {
            Object version = Class.forName("android.os.FtBuild").getMethod("getRomVersion").invoke(null);
            return version == null ? null : String.valueOf(version);
        } catch (Throwable e) {
            Logger2.warn("RomVersionProvider", "getVersion: ", e.toString());
            return null;
        }
    }
}
