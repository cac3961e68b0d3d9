/*
 * Hashes six device identifiers with SHA-256 and stores them in the inherited deviceIds holder. It
 * also combines six inherited change checks into one code. applyIdentifiers writes only the
 * identifiers whose hash comes back non-empty, and computeChangeCode ORs the checks together,
 * reporting -1 when any check throws an Exception.
 */
package app.push.notify;

import android.text.TextUtils;

import app.deviceid.BaseDeviceIdentifierChecker;
import app.push.DeviceInfoProvider;
import app.push.PushSettings;
import app.util.HashUtil;
import app.util2.Logger2;

public class CheckDeviceIdentifierImpl extends BaseDeviceIdentifierChecker {

    public CheckDeviceIdentifierImpl(PushSettings settings, DeviceInfoProvider deviceInfo) {
        super(settings, deviceInfo);
    }

    @Override
    public void applyIdentifiers() {
        // Every identifier follows the same pattern: hash the raw getter value, then call the
        // setter only for a non-empty hash, so an identifier that yields nothing leaves whatever
        // deviceIds already holds untouched.
        String vaid = HashUtil.sha256(getVaid());
        if (!TextUtils.isEmpty(vaid)) {
            deviceIds.setDeviceVaidValue(vaid);
        }

        String imei = HashUtil.sha256(getImei());
        if (!TextUtils.isEmpty(imei)) {
            deviceIds.setDeviceImei(imei);
        }

        String mac = HashUtil.sha256(getMacAddress());
        if (!TextUtils.isEmpty(mac)) {
            deviceIds.setDeviceUfsid(mac);
        }

        String serial = HashUtil.sha256(getSerial());
        if (!TextUtils.isEmpty(serial)) {
            deviceIds.setDeviceEmmcid(serial);
        }

        String androidId = HashUtil.sha256(getAndroidId());
        if (!TextUtils.isEmpty(androidId)) {
            deviceIds.setDeviceAndroidId(androidId);
        }

        String oaid = HashUtil.sha256(getOaid());
        if (!TextUtils.isEmpty(oaid)) {
            deviceIds.setDeviceUuidKey(oaid);
        }
    }

    @Override
    protected synchronized int computeChangeCode() {
        int changedFlag;
        try {
            // The non-short-circuit | evaluates all six checks and keeps every bit any of them
            // sets; an Exception from any check replaces the whole code with -1.
            changedFlag = checkVaidChanged() | checkImeiChanged() | checkMacChanged() |
                    checkSerialChanged() | checkAndroidIdChanged() | checkOaidChanged();
        } catch (Exception e) {
            Logger2.error("BaseCheckDeviceIdentifierImpl", " checkDeviceIDIsChanged error ", e);
            changedFlag = -1;
        }
        Logger2.e("BaseCheckDeviceIdentifierImpl", "checkDeviceIDIsChanged code = ", changedFlag);
        return changedFlag;
    }
}
