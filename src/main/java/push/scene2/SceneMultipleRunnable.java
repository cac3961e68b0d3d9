/*
 * Posted by SceneMultipleManager to the handler timer as one pass over the manager's live task
 * list. Mode 0 is built with a context, flags and a scene type: it re-checks each task for that
 * scene and asks the manager to arm the delayed callback of every task whose conditions hold. Mode
 * 1 is built with a message id: it removes the matching task and cancels its clocks. Any other
 * mode does nothing.
 */
package push.scene2;

import android.content.Context;

import app.push.command.OnNotifyArrivedCommand;
import app.util2.Logger2;
import app.crypto.ClockingManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SceneMultipleRunnable implements Runnable {
    private Context context = null;
    private int sceneType = -1;
    private List<SceneMultipleTask> tasks = new ArrayList<>();
    /**
     * Stays -1 unless setRunMode is called, so the caller must set both the mode and the task list
     * before scheduling.
     */
    private int runMode = -1;
    private boolean screenOn = false;
    private boolean charging = false;
    private long messageId = -1;
    private SceneMultipleManager manager;

    public SceneMultipleRunnable(Context context, boolean screenOn, boolean charging, int sceneType, SceneMultipleManager manager) {
        this.context = context;
        this.sceneType = sceneType;
        this.charging = charging;
        this.screenOn = screenOn;
        this.manager = manager;
    }

    public SceneMultipleRunnable(long messageId, SceneMultipleManager manager) {
        this.messageId = messageId;
        this.manager = manager;
    }

    @Override
    public void run() {
        if (tasks == null || tasks.size() < 1) {
            Logger2.warn("SceneMultipleRunnable", "run  mMultipleTask is null or size = 0");
            return;
        }
        if (runMode == 0) {
            handleTasksByType();
        } else if (runMode == 1) {
            cancelMessage();
        }

    }

    /**
     * Maps the scene type to the controller state it reads: 1 app scene, 5 ear, 7 electric, 8
     * Bluetooth, 9 network, 10 screen, 11 multi-window. Any other type checks nothing, and tasks
     * without a controller are skipped.
     */
    private void handleTasksByType() {
        for (SceneMultipleTask task: tasks) {
            if (task.getController() == null) {
                Logger2.warn("SceneMultipleRunnable", "handleMultipleSceneId :: getMultipleController() == null");
                continue;
            }
            Logger2.info("SceneMultipleRunnable", "handleMultipleSceneId mSceneType is :: " + sceneType);
            if (sceneType == 1) {
                handleSceneTask(task, task.getController().getAppSceneState());
            } else if (sceneType == 5) {
                handleSceneTask(task, task.getController().getEarState());
            } else if (sceneType == 7) {
                handleSceneTask(task, task.getController().getElectricState());
            } else if (sceneType == 8) {
                handleSceneTask(task, task.getController().getBluetoothState());
            } else if (sceneType == 9) {
                handleSceneTask(task, task.getController().getNetworkState());
            } else if (sceneType == 10) {
                handleSceneTask(task, task.getController().getScreenState());
            } else if (sceneType == 11) {
                handleSceneTask(task, task.getController().getScreenMultiWindow());
            }
        }
    }

    /**
     * A state of 0 or less means the task does not depend on this scene. A satisfied task is not
     * removed here; it stays queued until its completion callback succeeds or its deadline fires.
     */
    private void handleSceneTask(SceneMultipleTask task, int state) {
        Logger2.info("SceneMultipleRunnable", "handleSceneTask type :: " + state);
        if (task != null && state > 0) {
            if (task.isSceneSatisfied(context, screenOn, charging)) {
                Logger2.d("SceneMultipleRunnable", "handleSceneTask isSceneMultipleSatisfy yes :: " + state);
                manager.scheduleSceneTask(task);
            } else {
                Logger2.d("SceneMultipleRunnable", "handleSceneTask isSceneMultipleSatisfy no :: " + state);
            }
        }
    }

    /**
     * Only the first task whose notify id equals messageId is handled. It is removed through the
     * iterator, which changes the shared list in place, and then its delay and deadline clocks are
     * cancelled.
     */
    private void cancelMessage() {
        Logger2.info("SceneMultipleRunnable", "unHandleMessage mMessageID : " + messageId);
        Iterator<SceneMultipleTask> iterator  = tasks.iterator();
        while (iterator.hasNext()) {
            SceneMultipleTask task = iterator.next();
            OnNotifyArrivedCommand command = task.getCommand();
            if (command.getNotifyId() == messageId) {
                iterator.remove();
                manager.cancelSceneTask(task);
                ClockingManager.getInstance().cancelTask(task.getDeadlineTaskId());
                return;
            }
        }
    }
    public void setTasks(List<SceneMultipleTask> tasks) {
        this.tasks = tasks;
    }

    public void setRunMode(int runMode) {
        this.runMode = runMode;
    }
}
