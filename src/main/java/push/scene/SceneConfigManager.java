/*
 * Holds the per-scene configs and the global scene config, parsed from JSON strings in the server
 * config cache. The constructor loads them and registers for cache refreshes, and onRefresh
 * reloads both. Public methods answer whether a scene is disabled, whether the current network
 * fits a scene's switch status, and whether a global signal is enabled. Parse failures and missing
 * input fall back to empty or default objects rather than null.
 */
package push.scene;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.Map;

import app.callback.RefreshListener;

import app.push.ListenerRegistry;

import app.util2.Logger2;
import app.util2.NetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import scene.SceneConfig;
import scene.SceneGlobalConfig;

public class SceneConfigManager implements RefreshListener {

    /**
     * Replaced by each loadConfigs call; parseGlobalConfig never returns null, so this field is
     * null only before the first load finishes.
     */
    private SceneGlobalConfig globalConfig;
    /**
     * 服务器下发场景id对应的总配置集合
     */
    private Map<String, SceneConfig> sceneConfigs;

    public static SceneConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    private void loadConfigs() {
        Context context = PushCoreController.getInstance().getContext();
        String allSceneConfig = ServerConfigManagerImpl.getInstance(context).getSceneConfigJson();
        // Both fields are replaced with newly built objects on every load; existing objects are
        // not mutated.
        sceneConfigs = parseSceneConfigs(allSceneConfig);
        String globalConfigJson = ServerConfigManagerImpl.getInstance(context).getSceneGlobalConfigJson();
        globalConfig = parseGlobalConfig(globalConfigJson);
    }

    private SceneGlobalConfig parseGlobalConfig(String globalConfig) {
        Logger2.debugArgs("SceneConfigManager", "parserGlobalConfig: globalConfig=", globalConfig);
        // Null input yields a default config. An empty string makes the JSONObject constructor
        // throw, so it also ends with the default config created before the try.
        if (globalConfig == null) {
            Logger2.warn("SceneConfigManager", "parserGlobalConfig: global config is null");
            return new SceneGlobalConfig();
        }
        SceneGlobalConfig config = new SceneGlobalConfig();
        try {
            JSONObject jsonObject = new JSONObject(globalConfig);
            // If parsing throws, the default config created above is returned unchanged.
            config = SceneGlobalConfig.fromJson(jsonObject);
        } catch (Exception e) {
            Logger2.exception("SceneConfigManager", "parserGlobalConfig error", e);
        }
        Logger2.debugArgs("SceneConfigManager", "parserGlobalConfig: ", config);
        return config;
    }

    private HashMap<String, SceneConfig> parseSceneConfigs(String allSceneConfig) {
        Logger2.debugArgs("SceneConfigManager", "parserSingleSceneConfig: allSceneConfig=", allSceneConfig);
        HashMap<String, SceneConfig> configs = new HashMap<>();
        // Null or empty input yields an empty map, so sceneConfigs is never null after a load.
        if (TextUtils.isEmpty(allSceneConfig)) {
            Logger2.debug("SceneConfigManager", "server not has allSceneConfig");
            return configs;
        }
        try {
            // If a later element throws, the entries already added are kept and returned; a
            // non-array string yields an empty map.
            JSONArray array = new JSONArray(allSceneConfig);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject != null) {
                    SceneConfig config = SceneConfig.fromJson(jsonObject);
                    // Entries without a scene id are skipped, and a later entry with a duplicate
                    // id replaces the earlier one.
                    if (config != null && !TextUtils.isEmpty(config.getSceneId())) {
                        configs.put(config.getSceneId(), config);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.exception("SceneConfigManager", "parserSingleSceneConfig error", e);
        }
        Logger2.debugArgs("SceneConfigManager", "parserSingleSceneConfig: size=", configs.size());
        return configs;
    }

    public SceneGlobalConfig getGlobalConfig() {
        SceneGlobalConfig config = globalConfig;
        if (config == null) {
            Logger2.error("SceneConfigManager", "mGlobalConfig is null, use default config");
            config = new SceneGlobalConfig();
        }
        return config;
    }

    public SceneConfig getSceneConfig(String sceneId) {
        // A null map only occurs before the first load and gives a fresh default config. After
        // loading, an unknown id returns null.
        if (sceneConfigs == null) {
            return new SceneConfig();
        }
        return sceneConfigs.get(sceneId);
    }

    public boolean isSceneDisabled(SceneConfig config) {
        // A missing config counts as disabled; otherwise the scene is disabled whenever the config
        // is outside its time range.
        if (config == null) {
            return true;
        }
        return !config.isInTimeRange();
    }

    public boolean isNetworkAllowed(SceneConfig config) {
        if (config == null) {
            Logger2.error("SceneConfigManager", "isNetworkAllowed config is null");
            return false;
        }
        // 1：手机和wifi，2：手机网络，3：wifi
        int switchStatus = config.getSwitchStatus();
        if (switchStatus == 1) {
            return true;
        }
        if (switchStatus == 3) {
            return NetUtils.isWifiNetwork(PushCoreController.getInstance().getContext());
        }
        if (switchStatus == 2) {
            return NetUtils.isMobileNetwork(PushCoreController.getInstance().getContext());
        }
        // Any other status, for example 0, is treated as allowed.
        return true;
    }

    public boolean isGlobalSignalEnabled(SceneConfig signalConfig) {
        if (signalConfig == null) {
            return false;
        }
        // True only when the global switch is off and the scene's status is positive. For example,
        // status 2 with the global switch off gives true, and any status with the global switch on
        // gives false.
        return globalConfig != null && !globalConfig.isSwitchOn() && signalConfig.getSwitchStatus() > 0;
    }

    @Override
    public void onRefresh() {
        Logger2.debug("SceneConfigManager", "onServerConfigChanged");
        loadConfigs();
    }

    private static class InstanceHolder {
        private static final SceneConfigManager instance = new SceneConfigManager();
    }

    private SceneConfigManager() {
        // Loads before registering, so the fields are populated before the first refresh callback
        // can arrive.
        loadConfigs();
        ListenerRegistry.getInstance().getRefreshCache().register(this);
    }
}
