/*
 * Keeps a string with its creation time and reports it expired once it is older than the
 * server-configured cache window, which defaults to 60 minutes.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import app.config.DeviceIdConfig;

public class TimedValue {
    private String value;
    private long createdAt;

    public TimedValue(String value) {
        this.value = value;
        this.createdAt = System.currentTimeMillis();
    }

    public String getValue() {
        return value;
    }

    public boolean isExpired(Context context) {
        // Without a context the config cannot be read, so the value is treated as expired.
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
        // With a 60-minute window, a value read 61 minutes after creation is expired; read at 59
        // minutes it is not, unless it is empty.
        return TextUtils.isEmpty(value) || Math.abs(System.currentTimeMillis() - createdAt) > cacheTime;
    }
}
