/*
 * Holds a token stamped with its creation time and judges staleness against a window from the
 * server config, or one hour without a config.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import app.config.DeviceIdConfig;

public class TimedToken {

    private final String token;
    private final long createdAt;

    public TimedToken(String token) {
        this.token = token;
        this.createdAt = System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired(Context context) {
        if (null == context) {
            return true;
        }
        long cacheTime = 60 * 60 * 1000L;//默认缓存60分钟
        DeviceIdConfig config = ServerConfigManagerImpl.getInstance(context);
        if (null != config) {
            cacheTime = config.getDeviceIdMemoryCacheTime();
            if (cacheTime <= 0) {
                cacheTime = 0;
            }
        }
        // A null or empty token is always stale. A window clamped to 0 expires after even 1 ms,
        // and Math.abs makes a clock set back two hours count as two hours elapsed.
        return TextUtils.isEmpty(token) || Math.abs(System.currentTimeMillis() - createdAt) > cacheTime;
    }
}
