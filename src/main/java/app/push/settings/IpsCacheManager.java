/*
 * Single shared holder for the server address list, a retry-budget check and a byte buffer kept
 * only in memory. When Logger2 is enabled and RequestParams.ipList is set, that array replaces the
 * cached addresses for getIps and getIpList, though writes still go to the cache.
 */
package app.push.settings;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import app.request.RequestParams;
import app.util2.Logger2;
import app.util2.PushPreferences;
import push.mode.PushModeManager;

import java.util.Arrays;
import java.util.List;

public class IpsCacheManager {
    private static volatile IpsCacheManager instance = null;
    private Context context;
    private byte[] cachedBytes = null;
    private IpsCacheSettings settings;

    public static synchronized IpsCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new IpsCacheManager(context);
        }
        return instance;
    }

    private IpsCacheManager(Context context) {
        this.context = ContextDelegate.getContext(context);
        this.settings = new IpsCacheSettings(this.context);
    }

    public synchronized void clear() {
        this.settings.clear();
    }

    public synchronized String[] getIps() {
        if (Logger2.isEnabled() && RequestParams.ipList != null) {
            return RequestParams.ipList;
        }

        return this.settings.getIpArray();
    }

    public List<String> getIpList() {
        // Arrays.asList gives a fixed-size view backed by RequestParams.ipList, so set calls on it
        // change that array and add or remove calls throw.
        if (Logger2.isEnabled() && RequestParams.ipList != null) {
            return Arrays.asList(RequestParams.ipList);
        }

        return this.settings.getIpList();
    }

    /**
     * Not persisted and not synchronized; it holds whatever was last set until the process ends.
     */
    public byte[] getCachedBytes() {
        return this.cachedBytes;
    }

    public void addIp(String ip) {
        this.settings.addIp(ip);
    }

    /**
     * Compares the stored attempt count with a limit. The limit is 6 unless limitRetryCount
     * returns a positive value. The server value "KART" is its input, and a non-numeric one falls
     * back to 6. With a limit of 6, 6 tries returns false and 7 returns true.
     */
    public boolean isAttemptsExceeded() {
        int max = 6;
        int tries = PushPreferences.getInstance(this.context).getInt("com.vivo.push.ips_attempts", 0);
        String value = ServerConfigManagerImpl.getInstance(this.context).getValueByKey("KART");
        int v = 6;
        if (!TextUtils.isEmpty(value)) {
            try {
                v = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        int limit = PushModeManager.getInstance().limitRetryCount(v);
        if (limit > 0) {
            max = limit;
        }

        return tries > max;
    }

    public boolean hasIps() {
        return settings.hasIps();
    }

    /**
     * Usable only with at least one cached address and the attempt count within the limit.
     */
    public boolean isUsable() {
        return this.hasIps() && !this.isAttemptsExceeded();
    }

    public void setIps(List<String> ips) {
        this.settings.setIps(ips);
    }

    public void removeFirstIp() {
        this.settings.removeFirstIp();
    }

    public void setCachedBytes(byte[] bytes) {
        this.cachedBytes = bytes;
    }

    public void moveToFront(int idx) {
        settings.moveToFront(idx);
    }
}
