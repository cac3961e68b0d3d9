package device;

import app.util2.Logger2;

/**
 * Device type name ("phone", "tablet", "foldable", "flip") from the vendor framework's device
 * info (android.util.FtDeviceInfo), read by reflection; null where the framework lacks it.
 */
public class DeviceNameProvider {
    private static final DeviceNameProvider INSTANCE = new DeviceNameProvider();

    private DeviceNameProvider() {
    }

    public static DeviceNameProvider getInstance() {
        return INSTANCE;
    }

    public String getDeviceName() {
        try {
            return (String) Class.forName("android.util.FtDeviceInfo").getMethod("getDeviceType").invoke(null);
        } catch (Throwable e) {
            Logger2.warn("DeviceNameProvider", "getDeviceName: ", e.toString());
            return null;
        }
    }
}
