/*
 * Reports scene "114" with the exiting package under key "pkg". A report is sent only after the
 * shared base checks and the package white/black-list filter both pass.
 */
package app.scene2;

import java.util.HashMap;

/**
 * @Description: 应用退出场景
 */
public class AppExitTracker extends BaseSceneTracker {

    public AppExitTracker() {
        setSceneId("114");
        setName("应用退出");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    public void trackAppExit(String pkg) {
        if (!isBasicCheckOk() || !isPkgAllowed(pkg)) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("pkg", pkg);
        report(data);
    }
}
