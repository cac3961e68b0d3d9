/*
 * Helpers for the extended header read in MqttInputStream: a two-byte marker test and a bit test
 * on the protocol-flag int.
 */
package mqtt;

import app.util2.Logger2;

public class MqttUtil {
    public static boolean hasMagicNumber(byte[] data) {
        if (data == null || data.length != 2) {
            Logger2.error("MqttUtil", "magic number length err");
            return false;
        }
        // Joins the two bytes big-endian into an unsigned 16-bit value and compares it with a
        // fixed constant; for example, bytes 0x12 and 0x34 give 4660. A null array, or any length
        // other than two, returns false.
        int i = (((data[0] << 8) & 65280) | (data[1] & 255)) & 65535;
        Logger2.debugValues("MqttUtil", "magicNumber value : ", i);
        return i == 43981;
    }

    public static boolean isNewProtocol(byte[] data) {
        if (hasMagicNumber(data)) {
            Logger2.debug("MqttUtil", "new protocol");
            return true;
        }
        Logger2.debug("MqttUtil", "not new protocol");
        return false;
    }

    public static boolean isSessionPresentFlag(int i) {
        // True exactly when bit 0 is set, so 3 gives true and 2 gives false.
        return (i & 1) != 0;
    }
}
