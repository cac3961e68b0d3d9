/*
 * Base for notification tracking events. The constructor reads the input map into common fields,
 * falling back to device and time values, lets the subclass parse its own keys, then calls
 * onTrackEventHappen. report runs getCheckResult and, only on 0, builds the common string map,
 * lets the subclass add fields, wraps the map in a ReportMsg through buildEvent, hands it to
 * ReporterCenter and finally calls onReported with the same map. Subclasses decide through
 * hasTypeField whether the common "type" entry is sent.
 */
package app.notifytrack;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.restructure.PushCoreController;

import app.util2.Logger2;
import app.util2.DeviceInfo;
import app.util2.NetUtils;
import app.report.ReporterCenter;
import app.message.ReportMsg;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseNotificationTrackEvent implements TrackHandler {
    private static final String TAG = "BaseNotificationTrackEvent";
    private int sdkEventId;
    private int notificationEventId;
    protected String phoneTime;
    protected String androidVersion;
    protected String sysUserId;
    protected String deviceType;
    protected String networkType;
    protected String osVersion;
    protected String romVersion;
    protected String actId;
    protected String isVisible;
    protected String messageId;
    protected String type;
    protected String appPackage;

    public BaseNotificationTrackEvent(int sdkEventId, int notificationEventId, Map<String, Object> params) {
        this.sdkEventId = sdkEventId;
        this.notificationEventId = notificationEventId;
        // parseParams and onTrackEventHappen are overridable methods called from this constructor,
        // so they run before subclass field initializers; subclass fields set there must have no
        // initializer, or the initializer would overwrite them.
        parseInput(params);
        onTrackEventHappen();
    }

    public BaseNotificationTrackEvent(int sdkEventId, int notificationEventId, Bundle bundle) {
        this.sdkEventId = sdkEventId;
        this.notificationEventId = notificationEventId;
        // createParams is the Bundle hook; the default empty map makes every common field take its
        // fallback value.
        Map<String, Object> params = createParams(bundle);
        parseInput(params);
        onTrackEventHappen();
    }

    protected Map<String, Object> createParams(Bundle bundle) {
        return new HashMap<>();
    }

    protected void onTrackEventHappen() {
        Logger2.log(TAG, "onTrackEventHappen", "mNotificationEventId=",
                notificationEventId, ", mSdkEventId=", sdkEventId);
    }

    protected abstract int getCheckResult();

    /**
     * 合并公共的参数
     *
     * <pre>
     * 1.phone_time
     * 2.an
     * 3.sysUserId
     * 4.deviceType
     * 5.nt
     * 6.os_version
     * 7.rom_ver
     * 8.act_id
     * 9.iv
     * 10.message_id
     * 11.type
     * 12.iv
     * </pre>
     */
    protected Map<String, String> buildParams() {
        // Every value is a String and empty values are left out, so a field read as "", such as an
        // absent act_id, never appears as a key.
        Map<String, String> map = new HashMap<>();
        putIfNotEmpty(map, "phone_time", phoneTime);
        putIfNotEmpty(map, "an", androidVersion);
        putIfNotEmpty(map, "sysUserId", sysUserId);
        putIfNotEmpty(map, "deviceType", deviceType);
        putIfNotEmpty(map, "nt", networkType);
        putIfNotEmpty(map, "os_version", osVersion);
        putIfNotEmpty(map, "rom_ver", romVersion);
        putIfNotEmpty(map, "act_id", actId);
        putIfNotEmpty(map, "iv", isVisible);
        putIfNotEmpty(map, "message_id", messageId);
        if (!hasTypeField()) {
            putIfNotEmpty(map, "type", type);
        }
        putIfNotEmpty(map, "iv", isVisible);
        return map;
    }

    public void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * 返回 true 时公共参数中不放入 type
     */
    protected abstract boolean hasTypeField();

    protected abstract void fillParams(Map<String, String> map);

    protected abstract ReportMsg buildEvent(HashMap<String, String> variantMap);

    protected void onReported(Map<String, String> map) {
    }


    protected void logBeforeReport(Map<String, String> resultMap) {
        Logger2.log(TAG, "beforeReport ", ": mNotificationEventId=",
                notificationEventId, " mSdkEventId= ", sdkEventId, " resultMap.toString()=",
                resultMap.toString());
    }

    @Override
    public void report() {
        int result = getCheckResult();
        // Any nonzero result, e.g. 3 from an invalid message id, skips building and sending, and
        // onReported is not called.
        if (result != 0) {
            Logger2.log(TAG, "result:", result);
            return;
        }
        Map<String, String> resultMap = buildParams();
        fillParams(resultMap);
        logBeforeReport(resultMap);
        Logger2.log(TAG, "resultMap:", resultMap);
        // The cast relies on buildParams creating a HashMap; fillParams adds to that same
        // instance, and onReported receives it afterwards.
        ReportMsg msg = buildEvent(HashMap.class.cast(resultMap));
        ReporterCenter.getInstance().report(msg);
        onReported(resultMap);
    }

    protected abstract void parseParams(Map<String, Object> map);

    private void parseInput(Map<String, Object> params) {
        // readParams must run first, because subclass parseParams may use messageId and sysUserId
        // set there.
        readParams(params);
        parseParams(params);
    }

    /**
     * sysUserId 是否为非负整数
     */
    public boolean hasValidUserId() {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(sysUserId)) {
                // e.g. "0" gives true and "-1" false; a non-numeric value throws and the empty
                // catch leaves false.
                result = Integer.parseInt(sysUserId) < 0 ? false : true;
            }
        } catch (Exception e) {
        }

        return result;
    }


    /**
     * 参数不为空，且不为-1
     */
    protected boolean isValid(String param) {
        return !TextUtils.isEmpty(param) && !param.equals("-1");
    }

    protected boolean getBooleanParam(Map<String, Object> params, String key) {
        return getBooleanParamOrDefault(params, key, false);
    }

    protected boolean getBooleanParamOrDefault(Map<String, Object> params, String key, boolean defaultValue) {
        // A non-null value must be a Boolean, or the cast throws ClassCastException.
        return params.get(key) != null ? (Boolean) params.get(key) : defaultValue;
    }

    protected String getStringParam(Map<String, Object> params, String key) {
        return getStringParamOrDefault(params, key, "");
    }

    protected String getStringParamOrDefault(Map<String, Object> params, String key, String defaultValue) {
        // Any non-null object is turned into text with toString, e.g. Integer 5 becomes "5"; the
        // default applies only when the key is absent or mapped to null, so a stored "" stays "".
        return params.get(key) != null ? params.get(key).toString() : defaultValue;
    }

    /**
     * <pre>
     * 1.phone_time
     * 2.an
     * 3.sysUserId
     * 4.deviceType
     * 5.nt
     * 6.os_version
     * 7.rom_ver
     * 8.act_id
     * 9.iv
     * 10.message_id
     * 11.type
     * </pre>
     */
    protected void readParams(Map<String, Object> params) {
        phoneTime = getStringParamOrDefault(params, "phone_time", String.valueOf(System.currentTimeMillis()));
        androidVersion = getStringParamOrDefault(params, "an", Build.VERSION.RELEASE);
        sysUserId = getStringParamOrDefault(params, "sysUserId", String.valueOf(PushInterfaceManager.getInstance().getMyUserId()));
        deviceType = getStringParamOrDefault(params, "deviceType", DeviceInfo.getDeviceType());
        // Unlike the other fields, the network type also falls back when the supplied value is
        // empty, querying the current network through the core context.
        networkType = getStringParam(params, "nt");
        if (TextUtils.isEmpty(networkType)) {
            networkType = NetUtils.getNetworkTypeName(PushCoreController.getInstance().getContext());
        }
        osVersion = getStringParamOrDefault(params, "os_version", DeviceInfo.getOsVersion());
        romVersion = getStringParamOrDefault(params, "rom_ver", DeviceInfo.getRomVersion());
        actId = getStringParam(params, "act_id");
        // Visibility defaults to "true" when not supplied.
        isVisible = getStringParamOrDefault(params, "iv", "true");
        messageId = getStringParam(params, "message_id");
        type = getStringParam(params, "type");
    }
}
