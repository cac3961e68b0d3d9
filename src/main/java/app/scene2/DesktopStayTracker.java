/*
 * Reports scene "111" when the foreground stays on one of two launcher packages for the configured
 * deskTime seconds. Each switch to a launcher restarts a single timer, and any other non-empty
 * foreground package cancels it; taskId is -1 when no task is pending.
 */
package app.scene2;

import android.text.TextUtils;

import app.timer.TimerManager;
import app.util2.Logger2;
import scene.SceneConfig;

/**
 * @Description: 桌面停留场景
 */
public class DesktopStayTracker extends BaseSceneTracker {

    private int taskId = -1;

    public DesktopStayTracker() {
        setSceneId("111");
        setName("持续停留桌面");
    }

    @Override
    public String getSceneId() {
        return sceneId;
    }

    /**
     * 前台应用切换回调，切到桌面时设置桌面停留计时器，离开桌面时取消
     */
    public void onDesktopChanged(String pkg, String cls) {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(cls)) {
            return;
        }
        if (!isBasicCheckOk()) {
            return;
        }
        final SceneConfig config = getSceneConfig();
        if (config == null) {
            return;
        }
        // Gate checks run only here, when the timer is armed; the task calls trigger without
        // rechecking them. Delay example: deskTime 30 gives 30 * 1000L = 30000 ms.
        if (pkg.equals("com.bbk.launcher2") || pkg.equals("com.android.launcher3")) {
            if (taskId != -1) {
                TimerManager.getHandlerTimer().cancel(taskId);
            }
            taskId = TimerManager.getHandlerTimer().schedule(new Runnable() {

                @Override
                public void run() {
                    Logger2.e("DesktopStayTracker", "desk stay trigger:", taskId);
                    // Cleared before trigger, so a later switch away does not try to cancel a task
                    // that already ran.
                    resetTaskId();
                    trigger();
                }
            }, config.getDeskTime() * 1000L);
            Logger2.e("DesktopStayTracker", "desk stay start:", taskId);
            return;
        }
        if (taskId != -1) {
            TimerManager.getHandlerTimer().cancel(taskId);
            Logger2.e("DesktopStayTracker", "desk stay stop:", taskId);
            resetTaskId();
        }
    }

    private void resetTaskId() {
        taskId = -1;
    }
}
