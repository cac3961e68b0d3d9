package sim;

import com.vivo.pushcommon.util.reflect.ReflectUtils;

import app.util2.Logger2;

/**
 * Whether the device offers the LTE DC subscriber lookup of the MTK TelephonyManagerEx, found once
 * by reflection. Any reflective failure counts as unsupported.
 */
public class SimFeatureDelegate {
    private static final SimFeatureDelegate sInstance = new SimFeatureDelegate();
    private volatile Boolean supported;

    private SimFeatureDelegate() {
    }

    public static SimFeatureDelegate getInstance() {
        return sInstance;
    }

    public boolean isSupported() {
        if (supported == null) {
            try {
                ReflectUtils.classForName("com.mediatek.telephony.TelephonyManagerEx").getMethod("getSubscriberIdForLteDcPhone", Integer.TYPE);
                supported = Boolean.TRUE;
            } catch (Exception e) {
                Logger2.logException("SimFeatureDelegate", e);
                supported = Boolean.FALSE;
            }
        }
        return supported;
    }
}
