/*
 * Limits config change notices using a timestamp kept in preferences. notifyChanged stores the
 * current time, and shouldNotify answers true once more than half a day has passed since then.
 */
package config;

import app.push.config.ConfigCallback;
import app.util2.Logger2;
import app.util2.PreferenceUtils;

public class ConfigUpdateTimeImpl implements ConfigCallback {
    @Override
    public boolean shouldNotify() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            PreferenceUtils prefUtils = PreferenceUtils.getInstance();
            long lastUpdateTime = prefUtils.getLong("config_update_time", 0L);
            // A stored 0 means notifyChanged never ran, so no notice is due until it has run once;
            // any exception also yields false. Example: stored 1,000 and now 43,201,001 give an
            // interval of 43,200,001, which passes.
            if (lastUpdateTime != 0L) {
                long interval = currentTimeMillis - lastUpdateTime;
                //半天校验一次
                if (interval > 43200000L) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger2.printException("ConfigUpdateTimeImpl", e);
        }

        return false;
    }

    @Override
    public void notifyChanged() {
        try {
            PreferenceUtils prefUtils = PreferenceUtils.getInstance();
            prefUtils.putLong("config_update_time", System.currentTimeMillis());
        } catch (Exception e) {
            Logger2.printException("ConfigUpdateTimeImpl", e);
        }
    }
}
