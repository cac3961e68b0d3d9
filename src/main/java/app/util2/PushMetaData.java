/*
 * Reads push-related values out of a Bundle once, at construction, and hands them back by key. The
 * constructor stores the package name and calls loadFromBundle, which fills the value fields under
 * a private lock; getMetaDataByKey takes the same lock to read them. Several alias keys lead to
 * one field: the app id and api key each accept a namespaced or a bare key, and the SDK version
 * accepts three keys tried in a fixed order.
 */
package app.util2;

import android.os.Bundle;
import android.text.TextUtils;

public class PushMetaData {
    /**
     * Typed Object because Bundle.get returns whatever type was stored; no conversion is done.
     */
    private Object appId;
    private Object appKey;
    private final String pkgName;
    private Object localIv;
    private Object sdkVersion;
    private Object supportMonitor;
    private Object supportSuPower;
    private Object supportKillProcess;
    private Object supportRsa;
    private Object supportSyncSwitch;
    /**
     * Held while loadFromBundle writes the nine value fields and while getMetaDataByKey reads
     * them.
     */
    private final Object lock = new Object();

    public PushMetaData(String pkgName, Bundle data) {
        this.pkgName = pkgName;
        loadFromBundle(data);
    }

    private void loadFromBundle(Bundle bundleData) {
        // With no Bundle the method returns early and every value field stays null, so every later
        // key lookup yields null.
        if (bundleData == null) {
            Logger2.d("PushMetaData", "bundleToMetaData bundle isempty");
            return;
        }

        synchronized (lock) {
            localIv = getBundleValue("local_iv", bundleData);
            sdkVersion = getSdkVersion(bundleData);
            appId = getAppId(bundleData);
            appKey = getApiKey(bundleData);
            supportMonitor = getBundleValue("com.vivo.push.support_monitor", bundleData);
            supportSyncSwitch = getBundleValue("com.vivo.push.client_switch", bundleData);
            supportKillProcess = getBundleValue("kill_package_for_vpush", bundleData);
            supportSuPower = getBundleValue("powersave.support.suggest.version", bundleData);
            supportRsa = getBundleValue("verification_status", bundleData);
        }
    }


    private Object getAppId(Bundle data) {
        // The namespaced key wins when both are set: with namespaced id 456 and bare app_id 123,
        // appId becomes 456.
        return data != null ? data.get("com.vivo.push.app_id") != null ? data.get("com.vivo.push.app_id") : data.get("app_id") : null;
    }


    private Object getApiKey(Bundle data) {
        return data != null ? data.get("com.vivo.push.api_key") != null ? data.get("com.vivo.push.api_key") : data.get("api_key") : null;
    }

    private Object getSdkVersion(Bundle data) {
        // Tries the plain sdk_version key first, then the namespaced key, then the suffixed
        // variant, giving null if none is set; if only the suffixed key holds 300, sdkVersion is
        // 300.
        return data != null ? data.get("sdk_version") != null ? data.get("sdk_version") : data.get("com.vivo.push.sdk_version") != null ? data.get("com.vivo.push.sdk_version") : data.get("sdk_version_vivo") != null ? data.get("sdk_version_vivo") : null : null;
    }

    private Object getBundleValue(String key, Bundle data) {
        return data != null ? data.get(key) : null;
    }

    public Object getMetaDataByKey(String key) {
        synchronized (lock) {
            Object metaDataObj = null;
            // TextUtils.isEmpty covers both null and the empty string, so neither reaches the
            // switch, which would throw on a null String.
            if (TextUtils.isEmpty(key)) {
                Logger2.d("PushMetaData", "getMetaDataByKey key isempty");
                return null;
            } else {
                // Namespaced and bare aliases map to the same field, so "app_id" returns the value
                // loaded from either key, and all three SDK version keys return sdkVersion.
                switch (key) {
                    case "com.vivo.push.app_id":
                        metaDataObj= appId;
                        break;
                    case "com.vivo.push.api_key":
                        metaDataObj= appKey;
                        break;
                    case "local_iv":
                        metaDataObj= localIv;
                        break;
                    case "sdk_version":
                        metaDataObj= sdkVersion;
                        break;
                    case "com.vivo.push.sdk_version":
                        metaDataObj= sdkVersion;
                        break;
                    case "com.vivo.push.support_monitor":
                        metaDataObj= supportMonitor;
                        break;
                    case "kill_package_for_vpush":
                        metaDataObj = supportKillProcess;
                        break;
                    case "powersave.support.suggest.version":
                        metaDataObj = supportSuPower;
                        break;
                    case "app_id":
                        metaDataObj = appId;
                        break;

                    case "api_key":
                        metaDataObj = appKey;
                        break;

                    case "sdk_version_vivo":
                        metaDataObj = sdkVersion;
                        break;
                    case "verification_status":
                        metaDataObj = supportRsa;
                        break;
                    case "com.vivo.push.client_switch":
                        metaDataObj = supportSyncSwitch;
                        break;
                    default:
                        // An unknown key is logged at error level and null is still returned.
                        Logger2.e("PushMetaData", "getMetaDataByKey key = ", key);
                        break;
                }

                Logger2.info("PushMetaData", "getMetaDataByKey key = ", new Object[]{key, " metaDataObj= ", metaDataObj});
                return metaDataObj;
            }
        }
    }

    @Override
    public String toString() {
        return "PushMetaData{mPkg='" + pkgName + "', mLocalIV='" + localIv + "', mSdkVer=" + sdkVersion + ", mAppId='" + appId + "', mAppKey='" + appKey + "', mSupportMonitor=" + supportMonitor + ", mSupportSyncSwitch=" + supportSyncSwitch + ", mAbeSupportKillProces=" + supportKillProcess + ", mSupportSuPower=" + supportSuPower + ", mSupportRsa=" + supportRsa + "}";
    }
}
