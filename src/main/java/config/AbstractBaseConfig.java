/*
 * Base for config listeners that each watch the single key returned by getFileKey. When an update
 * map holds that key, the value stored in preferences under that key is read into mJsonValue and
 * the push config controller's getConfig is called. A null or empty map, a map without the key, or
 * an empty key only logs.
 */
package config;

import android.text.TextUtils;

import java.util.Map;

import app.push.config.ConfigListener;
import app.util2.Logger2;
import app.util2.PreferenceUtils;
import push.config.PushConfigController;

@SuppressWarnings("ALL")
abstract class AbstractBaseConfig implements ConfigListener {
    /**
     * Empty until the first matching update, and reset to empty when the preference read throws.
     */
    private String mJsonValue = "";

    @Override
    public String[] getSubscribedKeys() {
        return new String[]{getFileKey()};
    }

    @Override
    public void onConfigUpdated(Map<String, String> map) {
        if (map != null && map.size() > 0) {
            String key = getFileKey();
            if (TextUtils.isEmpty(key)) {
                Logger2.error("AbstractBaseConfig", "getFileKey() error, file Key is empty");
            } else if (!map.containsKey(key)) {
                Logger2.debug("AbstractBaseConfig", key + " 配置未发生变化");
            } else {
                String value = map.get(key);

                try {
                    PreferenceUtils prefUtils = PreferenceUtils.getInstance();
                    mJsonValue = prefUtils.getString(key, "");
                } catch (Exception e) {
                    mJsonValue = "";
                    Logger2.printException("AbstractBaseConfig", e);
                }

                PushConfigController configController = PushConfigController.getInstance();
                configController.getConfig();
                Logger2.debug("AbstractBaseConfig", "channel config not changed， mJsonValue = " + mJsonValue);
            }
        } else {
            Logger2.error("AbstractBaseConfig", "onConfigChanged 参数异常");
        }

    }

    /**
     * Must return a non-empty key; an empty one makes every update only log an error.
     */
    protected abstract String getFileKey();
}
