/*
 * Shared base for scene trackers: a subclass sets its scene id and name in its constructor, runs
 * whichever gate checks it needs, then calls report or trigger. Config is looked up again by scene
 * id on every call rather than cached.
 */
package app.scene2;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import app.scene.SceneReporter;
import app.settings.DriveModeManager;
import app.settings.FocusModeManager;
import app.settings.GameModeManager;
import app.settings.OrientationManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.ThreadPools;
import frequency.FrequencyStrategy;
import push.scene.SceneConfigManager;
import scene.SceneConfig;

public abstract class BaseSceneTracker {

    /**
     * Set by the subclass constructor; report refuses to send while it is null or empty.
     */
    protected String sceneId;
    protected String sceneName;

    public abstract String getSceneId();

    /**
     * Returns null when the manager has no config for this id; isBasicCheckOk then blocks, while
     * isPkgAllowed lets any package through.
     */
    public SceneConfig getSceneConfig() {
        return SceneConfigManager.getInstance().getSceneConfig(sceneId);
    }

    public String getName() {
        // Falls back to the class simple name when no name was set, so log messages still identify
        // the tracker.
        return sceneName != null ? sceneName : getClass().getSimpleName();
    }

    protected void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    protected void setName(String name) {
        this.sceneName = name;
    }

    /**
     * 基础校验
     * @return true-表示允许进行上报，false-不允许上报
     */
    protected boolean isBasicCheckOk() {
        // Checks run in a fixed order and stop at the first failure, each logging why: config
        // present, global switch on, network allowed, scene not disabled, then the daily limit.
        SceneConfig config = getSceneConfig();
        String sceneId = getSceneId();
        if (config == null) {
            Logger2.e("BaseSceneTracker", "isBasicCheckOk: scene config not found, sceneId=", sceneId, " should not happen");
            return false;
        }
        if (!SceneConfigManager.getInstance().isGlobalSignalEnabled(config)) {
            Logger2.e("BaseSceneTracker", "isBasicCheckOk: scene switch is off, sceneId=", sceneId);
            return false;
        }
        if (!SceneConfigManager.getInstance().isNetworkAllowed(config)) {
            Logger2.e("BaseSceneTracker", "isBasicCheckOk: network condition not allowed, sceneId=", sceneId);
            return false;
        }
        if (SceneConfigManager.getInstance().isSceneDisabled(config)) {
            Logger2.e("BaseSceneTracker", "isBasicCheckOk: not in time range, sceneId=", sceneId);
            return false;
        }
        // filterType 含 0x02 时忽略每日频次限制
        if ((config.getFilterType() & 0x02) != 0x02) {
            if (FrequencyStrategy.getInstance().isReachTodayMaxFrequency(0x04)) {
                Logger2.e("BaseSceneTracker", "isBasicCheckOk: daily limit reached, sceneId=", sceneId);
                return false;
            }
        }
        return true;
    }

    /**
     * 限制包名是否允许上报
     * @param pkg 应用包名
     * @return true-允许上报，false-不允许上报
     */
    protected boolean isPkgAllowed(String pkg) {
        SceneConfig config = getSceneConfig();
        if (config == null) {
            return true;
        }
        // A non-empty white list decides alone and the black list is not consulted. Example: white
        // list [a], black list [b]; pkg b returns false because it is not white-listed. With both
        // lists empty, any package passes.
        List<String> whiteList = config.getWhitePackages();
        // 白名单存在，则判断是否在白名单中
        if (!CollectionUtils.isEmpty(whiteList)) {
            boolean isIn = whiteList.contains(pkg);
            Logger2.e("BaseSceneTracker", "pkg in white list:", isIn,
                    "pkg:", pkg, " sceneId", getSceneId());
            return isIn;
        }
        List<String> blackList = config.getBlackPackages();
        // 黑名单存在，则判断是否在黑名单中
        if (!CollectionUtils.isEmpty(blackList)) {
            boolean isIn = blackList.contains(pkg);
            Logger2.e("BaseSceneTracker", "pkg in black list:", isIn,
                    "pkg:", pkg, " sceneId", getSceneId());
            return !isIn;
        }
        return true;
    }

    /**
     * 判断是否处于特殊模式，如焦点模式、驾驶模式、游戏模式、横屏
     */
    protected boolean isInSpecialMode() {
        // Returns true at the first active mode among focus, drive, game and landscape; callers
        // use it to suppress a report.
        if (FocusModeManager.getInstance().isFocusModeOn()) {
            Logger2.d("BaseSceneTracker", "is in focus");
            return true;
        }
        if (DriveModeManager.getInstance().isInDriveMode()) {
            Logger2.d("BaseSceneTracker", "is in drive mode");
            return true;
        }
        if (GameModeManager.getInstance().isGameMode()) {
            Logger2.d("BaseSceneTracker", "is in game mode");
            return true;
        }
        if (OrientationManager.getInstance().isLandscape()) {
            Logger2.d("BaseSceneTracker", "is horizontal");
            return true;
        }
        return false;
    }

    /**
     * Reports with null data, for scenes that carry no extra fields.
     */
    public void trigger() {
        report(null);
    }

    protected void report(final HashMap<String, Object> data) {
        if (TextUtils.isEmpty(sceneId)) {
            Logger2.e("BaseSceneTracker", "trigger: sceneId is empty, name=", getName());
            return;
        }
        // Read on the calling thread before the handoff, so queueing delay is not added to the
        // reported time; SceneReporter then runs via ThreadPools.runOnSingleThread.
        final long time = SystemClock.elapsedRealtime();
        ThreadPools.runOnSingleThread(new Runnable() {
            @Override
            public void run() {
                SceneReporter.getInstance().reportScene(sceneId, data, time);
            }
        });
    }
}
