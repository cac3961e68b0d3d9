/*
 * Holds the two scene strings, filled either by config update maps or by a direct query through
 * the given parser. Each getter returns its cached string, but while its own string is empty it
 * first reloads both strings through loadScene. So an empty value triggers a provider query on
 * every call.
 */
package config;

import android.text.TextUtils;

import java.util.Map;

import app.push.config.ConfigListener;
import app.push.config.ConfigParser;
import app.util2.Logger2;

@SuppressWarnings("ALL")
public class SceneMultipleConfig implements ConfigListener {
    private ConfigParser loader;
    /**
     * Passed to the parser as is; both are file config keys there.
     */
    private String[] sceneKeys = new String[]{"pushScenePackageInfo", "pushSceneInfo"};;
    private String scenePackageInfo = "";
    private String sceneSetInfo = "";

    public SceneMultipleConfig(ConfigParser loader) {
        this.loader = loader;
    }

    @Override
    public String[] getSubscribedKeys() {
        return new String[]{"pushSceneInfo", "pushScenePackageInfo"};
    }

    @Override
    public void onConfigUpdated(Map<String, String> map) {
        // Only keys present in the map overwrite their field, so an update carrying one key keeps
        // the other value.
        if (map != null && map.size() > 0) {
            // 设置
            if (map.containsKey("pushScenePackageInfo")) {
                this.scenePackageInfo = map.get("pushScenePackageInfo");
            }

            if (map.containsKey("pushSceneInfo")) {
                this.sceneSetInfo = map.get("pushSceneInfo");
            }

            Logger2.verbose("SceneMultipleConfig", "SceneMultipleConfig  mScenePackageInfo：：" + this.scenePackageInfo);
            Logger2.verbose("SceneMultipleConfig", "SceneMultipleConfig  mSceneSetInfo：：" + this.sceneSetInfo);
        }

    }

    public void loadScene() {
        if (this.loader != null) {
            // A non-empty result overwrites both fields, and a key the parser left out sets its
            // field to null; a null or empty result changes nothing.
            Map<String, String> rlt = this.loader.parse(this.sceneKeys);
            if (rlt != null && rlt.size() > 0) {
                this.scenePackageInfo = rlt.get("pushScenePackageInfo");
                this.sceneSetInfo = rlt.get("pushSceneInfo");
            }

        }
    }

    public String getScenePackageInfo() {
        if (TextUtils.isEmpty(this.scenePackageInfo)) {
            this.loadScene();
        }

        return this.scenePackageInfo;
    }

    public String getSceneSetInfo() {
        if (TextUtils.isEmpty(this.sceneSetInfo)) {
            this.loadScene();
        }

        return this.sceneSetInfo;
    }
}
