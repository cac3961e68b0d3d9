/*
 * Reports scene "109" at most once per package per day, keyed by the current date string kept in
 * preferences. Unlike the launch tracker it skips isBasicCheckOk, so a report is gated only by the
 * scene-disabled check, the package filter and the per-day record.
 */
package app.scene2;

import java.util.HashMap;

import app.util2.DateUtils2;
import app.util2.Logger2;
import app.util2.PreferenceUtils;
import push.scene.SceneConfigManager;

/**
 * @Description: 应用首次启动
 */
public class AppFirstLaunchTracker extends BaseSceneTracker {

    public AppFirstLaunchTracker() {
        setSceneId("109");
        setName("应用首次启动");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    public boolean trackFirstLaunch(String pkg, String reason) {
        // 仅校验时间范围，不做完整的基础校验
        if (SceneConfigManager.getInstance().isSceneDisabled(getSceneConfig())) {
            return false;
        }
        if (!isPkgAllowed(pkg)) {
            return false;
        }
        if (!isFirstLaunchToday(pkg)) {
            return false;
        }
        // The date is stored before the report is queued, so a second call on the same day already
        // sees it and returns false.
        saveFirstLaunchDate(pkg);
        HashMap<String, Object> data = new HashMap<>();
        data.put("pkg", pkg);
        Logger2.e("AppFirstLaunchTracker", "trigger first launch:", pkg);
        report(data);
        return true;
    }

    private boolean isFirstLaunchToday(String pkg) {
        // Each package has its own preference key, so a launch of one package does not block the
        // first-launch report of another.
        String currentDay = DateUtils2.getCurrentDate();
        String lastReportDay = PreferenceUtils.getInstance().getString("last_report_first_launch_date_" + pkg, "");
        return !currentDay.equals(lastReportDay);
    }

    private void saveFirstLaunchDate(String pkg) {
        String currentDay = DateUtils2.getCurrentDate();
        PreferenceUtils.getInstance().putString("last_report_first_launch_date_" + pkg, currentDay);
    }
}
