/*
 * Reports scene "112" once the screen has stayed on for the configured screenTime seconds.
 * Screen-on restarts a single timer, screen-off cancels it, and taskId is -1 when none is pending.
 * No base checks or package filter apply; only a missing config stops arming, and special mode
 * blocks the report when the timer fires.
 */
package app.scene2;

import app.timer.TimerManager;
import app.util2.Logger2;
import scene.SceneConfig;

/**
 * @Description: 持续亮屏场景
 */
public class ScreenOnTracker extends BaseSceneTracker {

    private int taskId = -1;

    public ScreenOnTracker() {
        setSceneId("112");
        setName("持续亮屏");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    /**
     * 屏幕亮灭屏变化，亮屏后设置计时器，超时后进行上报
     */
    public void onScreenChanged(boolean isScreenOn) {
        final SceneConfig config = getSceneConfig();
        if (config == null) {
            return;
        }
        if (isScreenOn) {
            if (taskId != -1) {
                TimerManager.getHandlerTimer().cancel(taskId);
            }
            taskId = TimerManager.getHandlerTimer().schedule(new Runnable() {

                @Override
                public void run() {
                    // Reset before the special-mode check, so the id is cleared even when the
                    // report is skipped.
                    resetTaskId();
                    if (isInSpecialMode()) {
                        return;
                    }
                    // 忽略包名
                    trigger();
                }
            }, config.getScreenTime() * 1000L);
            Logger2.e("ScreenOnTracker", "screen on task:", taskId);
        } else {
            Logger2.e("ScreenOnTracker", "screen off task:", taskId);
            if (taskId != -1) {
                TimerManager.getHandlerTimer().cancel(taskId);
                resetTaskId();
            }
        }
    }

    private void resetTaskId() {
        taskId = -1;
    }
}
