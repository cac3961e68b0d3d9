/*
 * Reports scene "110" with the launched package on every call that passes the base checks and the
 * package filter, with no per-day limit of its own.
 */
package app.scene2;

import java.util.HashMap;

import app.util2.Logger2;

/**
 * @Description: 应用启动
 */
public class AppLaunchTracker extends BaseSceneTracker {

    public AppLaunchTracker() {
        setSceneId("110");
        setName("应用启动");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    public void trackAppLaunch(String pkg, String reason) {
        if (!isBasicCheckOk()) {
            return;
        }
        if (!isPkgAllowed(pkg)) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("pkg", pkg);
        Logger2.log("AppLaunchTracker", "trigger app launch:", Thread.currentThread());
        report(data);
    }
}
