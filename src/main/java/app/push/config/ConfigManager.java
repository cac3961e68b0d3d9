/*
 * Fans config updates out to registered listeners. The parser turns changed keys into values, and
 * each listener subscribed to at least one of those keys receives the whole map. After that, the
 * callback is notified. The listener list exists only after setup runs, so addListener calls made
 * earlier are dropped and no listener is reached. loadLocalConfig runs this same path for locally
 * stored keys.
 */
package app.push.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.util2.AppLogger;

public class ConfigManager implements ConfigUpdateHandler {

    private ConfigParser parser = null;
    private List<ConfigListener> listeners = null;
    private ConfigCallback callback;
    private Object lock = new Object();

    /**
     * Called with the updated keys as the list and the listener's keys as the array; any shared
     * element gives true, e.g. updated [a, b] with subscribed [b] gives true. A null or empty side
     * gives false.
     */
    private boolean hasMatchingKey(List<String> subscribedKeys, String[] updatedKeys) {
        boolean result = false;
        if (subscribedKeys != null && updatedKeys != null && updatedKeys.length >= 1 &&
            subscribedKeys.size() >= 1) {
            for (String key : updatedKeys) {
                if (subscribedKeys.contains(key)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void onConfigUpdated(String[] keys) {
        AppLogger.d("PushConfigManager", "收到配置更新消息，即将派发给具体的配置业务对象");
        if (this.parser != null && keys != null && keys.length > 0) {
            Map<String, String> configs = parser.parse(keys);
            // An empty parse result stops here, so neither listeners nor the callback run.
            if (configs == null || configs.size() <= 0) {
                return;
            }

            synchronized (lock) {
                if (this.listeners != null) {
                    List<String> updatedKeys = Arrays.asList(keys);
                    for (ConfigListener listener : listeners) {
                        if (listener != null && updatedKeys != null &&
                            hasMatchingKey(updatedKeys, listener.getSubscribedKeys())) {
                            listener.onConfigUpdated(configs);
                        }
                    }
                }
            }

            // 回调，通知配置变化
            if (this.callback != null) {
                // Runs outside the lock and even when no listener matched.
                this.callback.notifyChanged();
            }
        }
    }

    public void addListener(ConfigListener configListener) {
        synchronized (lock) {
            if (configListener != null && this.listeners != null &&
                !this.listeners.contains(configListener)) {
                this.listeners.add(configListener);
            }
        }
    }

    public void setup(ConfigParser configParser, ConfigCallback callback) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<ConfigListener>();
        }

        this.parser = configParser;
        this.callback = callback;
    }

    public void loadLocalConfig(String[] keys) {
        AppLogger.d("PushConfigManager", "主动加载本地数据");
        onConfigUpdated(keys);
    }
}
