package com.vivo.seckeysdk;

import android.content.Context;
import android.util.Base64;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.HashMap;

import analysis.Logger;
import analysis.ProtocolEntry;
import cipher.CipherKeyApi;
import cipher.PlatformCipherProxy;

/**
 * Entry point of the security-key SDK. The token is a constructor header (see ProtocolEntry) that
 * must name this app's package; the work goes to the platform key service through
 * PlatformCipherProxy. Results are Base64 text without line breaks.
 */
public class SecurityKeyCipher {
    private static final String TAG = "SecurityKey";
    private static final HashMap<String, SecurityKeyCipher> instances = new HashMap<>();
    private final CipherKeyApi cipher;

    private SecurityKeyCipher(CipherKeyApi cipher) {
        this.cipher = cipher;
    }

    public static synchronized SecurityKeyCipher getInstance(Context context, String token) throws SecurityKeyException {
        SecurityKeyCipher keyCipher = instances.get(token);
        if (keyCipher != null) {
            return keyCipher;
        }
        ProtocolEntry entry = ProtocolEntry.fromConstructorBase64(context, null, token);
        Logger.logInfo(TAG, "constructor header mode=" + modeToString(entry.getCipherMode()));
        CipherKeyApi api = PlatformCipherProxy.create(context);
        if (api == null) {
            throw new SecurityKeyException("no platform cipher", -1000);
        }
        keyCipher = new SecurityKeyCipher(api);
        instances.put(token, keyCipher);
        return keyCipher;
    }

    public String aesEncryptToString(byte[] data) throws SecurityKeyException {
        return Base64.encodeToString(cipher.encryptPayload(data), Base64.NO_WRAP);
    }

    public String signToString(byte[] data) throws SecurityKeyException {
        return Base64.encodeToString(cipher.signData(data), Base64.NO_WRAP);
    }

    public static String modeToString(int mode) {
        return "mode_" + mode;
    }
}
