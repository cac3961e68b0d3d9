/*
 * Supplies MQTT client settings from server config and session state: the heartbeat mode from the
 * save-power bits, the keep-alive and ping-timeout values, which reason codes end retrying, and
 * reordering of cached IPs. It also provides AES-CBC decryption of incoming data. Each method
 * looks up the core context and config on every call, so nothing is cached here.
 */
package ad.util;

import android.content.Context;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.crypto.AesCbcUtil;
import app.mqtt.util.CipherBackend;
import app.push.DependencyManager;
import app.push.settings.IpsCacheManager;
import app.util2.Logger2;

/**
 * Configuration for push MQTT connections.
 */
public class PushMqttConfig implements CipherBackend {

    @Override
    public boolean useStableHeartbeat() {
        Context context = PushCoreController.getInstance().getContext();
        int savePowerMode = ServerConfigManagerImpl.getInstance(context).getSavePowerMode();
        // Stable heartbeat only while bit 128 of the save-power mode is clear.
        return (savePowerMode & 128) == 0;
    }

    @Override
    public boolean isNoRetryCode(int flag) {
        // Only reason codes 1 and 3 end retrying.
        if (flag != 3) {
            return flag == 1;
        }
        return true;
    }

    @Override
    public long getMaxKeepAlive() {
        Context context = PushCoreController.getInstance().getContext();
        // Read again on each call, so the latest server config value is returned.
        return ServerConfigManagerImpl.getInstance(context).getMaxKeepAlive();
    }

    @Override
    public byte[] decrypt(byte[] cipher) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        try {
            // Tries the session password as the key first. On any failure it retries with the
            // register secret, returns null when that secret is null, and lets an exception from
            // the second attempt propagate.
            return AesCbcUtil.decrypt(cipher, DependencyManager.getInstance().getSessionManager().getPassword());
        } catch (Exception e) {
            Logger2.e("PushMqttConfig", "first decrypt fail", e);
            byte[] fallbackKey = DependencyManager.getInstance().getSessionManager().getRegisterSecret();
            if (fallbackKey != null) {
                return AesCbcUtil.decrypt(cipher, fallbackKey);
            }
            return null;
        }
    }

    @Override
    public String getPingTimeout() {
        Context context = PushCoreController.getInstance().getContext();
        // Returns the PTO value as stored, without parsing; callers convert it themselves.
        return ServerConfigManagerImpl.getInstance(context).getValueByKey("PTO");
    }

    @Override
    public void moveIpToFront(int code) {
        // The code is passed unchanged to IpsCacheManager, which reorders the addresses that
        // connect reads from getIps.
        IpsCacheManager.getInstance(PushCoreController.getInstance().getContext()).moveToFront(code);
    }
}
