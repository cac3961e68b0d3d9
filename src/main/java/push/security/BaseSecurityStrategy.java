/*
 * Shared base for the strategies that put device identifiers into request parameter maps and fill
 * placeholders in ad report URLs. Identifier values pass through encodeValue, which UTF-encodes
 * them. When the subclass's isVdsEnabled returns true, encodeValue also encrypts them with
 * SecKeyCache, and fillDeviceInfo adds the vds flag. Subclasses choose isVdsEnabled and add their
 * own IDs in addDeviceIds. They can also override the getEncoded* getters to drop fields.
 */
package push.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.MultiChannelUtil;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.Map;

import app.crypto.SecKeyCache;
import app.push.DependencyManager;
import app.request.RequestParams;
import app.util2.DeviceInfo;
import app.util2.Logger2;

abstract class BaseSecurityStrategy implements SecurityStrategy {

    // 加密值
    private String encodeValue(String value) {
        // Null or empty input returns an empty string without any encoding or encryption.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        value = RequestParams.encodeUtf(value);
        // Encryption is applied to the UTF-encoded text, not to the raw value.
        if (isVdsEnabled()) {
            value = SecKeyCache.getEncrypted(PushCoreController.getInstance().getContext(), value);
        }
        return value;
    }

    @Override
    public void addDeviceIds(Context context, Map<String, String> paramMap) {
        if (paramMap == null) {
            return;
        }
        // An imei already in the map is kept, and an empty encoded imei adds nothing.
        if (!paramMap.containsKey("imei")) {
            String imei = getEncodedImei();
            if (!TextUtils.isEmpty(imei)) {
                paramMap.put("imei", imei);
            }
        }
    }

    /**
     * 广告上报支持
     */
    @Override
    public boolean isAdReportAllowed() {
        return true;
    }

    @Override
    public String replaceAdPlaceholders(Context context, String url, HashMap<String, String> paramMap, String tid) {
        // Each placeholder is replaced only when its map value is non-empty. "__TS__" gets the
        // current millis only for tid "4", the one case the device placeholder methods leave
        // alone. replaceAll treats the replacement as a replacement pattern, so a '$' or '\' in a
        // map value is interpreted rather than copied.
        if (TextUtils.isEmpty(url) || paramMap == null) {
            return url;
        }
        if (paramMap.containsKey("in_loc")) {
            String inLoc = paramMap.get("in_loc");
            if (!TextUtils.isEmpty(inLoc)) {
                url = url.replaceAll("__LOC_X_Y__", inLoc);
            }
        }
        if (paramMap.containsKey("scene")) {
            String scene = paramMap.get("scene");
            if (!TextUtils.isEmpty(scene)) {
                url = url.replaceAll("__SCENE__", scene);
            }
        }
        if ("4".equals(tid)) {
            url = url.replaceAll("__TS__", String.valueOf(System.currentTimeMillis()));
        }
        return url;
    }

    @Override
    public boolean isClickReportAllowed() {
        return true;
    }

    @Override
    public void fillDeviceInfo(Context context, Map<String, String> paramMap, boolean isImei) {
        if (paramMap == null) {
            return;
        }
        // Failures while reading vaid or guid are logged and skipped, so the remaining fields are
        // still filled.
        try {
            // VAID/GUID
            if (!DeviceInfo.useGuid) {
                String vaid = DependencyManager.getInstance().getCoreSettings().getVaid();
                if (!TextUtils.isEmpty(vaid)) {
                    paramMap.put("vaid", vaid);
                }
            } else {
                try {
                    MultiChannelUtil.getConfig();
                } catch (Throwable e) {
                    Logger2.error("BaseSecurityStrategy", e);
                }
                try {
                    String guid = DependencyManager.getInstance().getCoreSettings().getGuid();
                    if (!TextUtils.isEmpty(guid)) {
                        paramMap.put("guid", guid);
                    }
                } catch (Exception e) {
                    Logger2.error("BaseSecurityStrategy", e);
                }
            }
        } catch (Exception e) {
            Logger2.error("BaseSecurityStrategy", e);
        }

        // VDS
        if (isVdsEnabled()) {
            paramMap.put("vds", "1");
        }

        // IMEI/UDID/IMSI
        paramMap.put(isImei ? "imei" : "i", getEncodedImei());
        paramMap.put("e", getEncodedNetworkInfo());
        paramMap.put("u", getEncodedUdid());

        String imsi = getEncodedImsi();
        // A null imsi is stored as the literal text "null".
        paramMap.put("imsi", (imsi == null) ? "null" : imsi);

        // UUID
        String uuid = DependencyManager.getInstance().getCoreSettings().getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            paramMap.put("uuid", uuid);
        }
        // AI
        String aiInfo = RequestParams.truncateParam(DeviceInfo.getAiInfo(context));
        if (!TextUtils.isEmpty(aiInfo)) {
            paramMap.put("ai", RequestParams.encodeUtf(aiInfo));
        }
    }
    /**
     * Subclasses may override these getters. An override that returns "" keeps imei out of
     * addDeviceIds and leaves empty entries in fillDeviceInfo.
     */
    public String getEncodedUdid() {
        return encodeValue(RequestParams.truncateParam(DeviceInfo.getUdid()));
    }

    public String getEncodedImsi() {
        return encodeValue(DeviceInfo.getImsi(PushCoreController.getInstance().getContext()));
    }

    public String getEncodedNetworkInfo() {
        return encodeValue(RequestParams.truncateParam(DeviceInfo.getNetworkInfo(PushCoreController.getInstance().getContext())));
    }

    public String getEncodedImei() {
        return encodeValue(RequestParams.truncateParam(DependencyManager.getInstance().getCoreSettings().getImei()));
    }

    // 总是抛出异常，调用方负责捕获
    protected String failUnsupported() {
        MultiChannelUtil.getConfig();
        System.currentTimeMillis();
        throw null;
    }

    /**
     * Controls both the encryption in encodeValue and the vds entry in fillDeviceInfo.
     */
    public abstract boolean isVdsEnabled();
}
