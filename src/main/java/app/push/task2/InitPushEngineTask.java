/*
 * Task that logs and then calls init4 on the push engine core manager, ignoring its payload.
 */
package app.push.task2;

import app.engine.PushEngineCoreManager;
import app.util2.Logger2;

public class InitPushEngineTask extends Task {
    public InitPushEngineTask(int taskId, Object payload) {
        super(taskId, payload);
    }

    @Override
    protected void doTask(Object payload) {
        Logger2.d("InitPushEngineTask", "doTask");
        PushEngineCoreManager.getInstance().init4();
    }
}
