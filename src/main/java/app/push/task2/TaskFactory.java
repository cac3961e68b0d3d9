/*
 * Maps a task id to a Task: 10001 builds InitPushEngineTask, 10002 builds CheckChannelTask, and
 * the payload is passed through.
 */
package app.push.task2;

import app.util2.Logger2;
import app.util2.StringUtils;

public class TaskFactory {
    public Task createTask(int taskId, Object payload) {
        Task task = null;
        if (taskId != 10001) {
            if (taskId != 10002) {
                task = null;
            } else {
                task = new CheckChannelTask(taskId, payload);
            }
        } else {
            task = new InitPushEngineTask(taskId, payload);

        }
        // Any other id logs an error and returns null, so callers must check the result.
        if (task == null) {
            Logger2.error("TaskFactory", StringUtils.concat("createTask null, command:", taskId));
        }
        return task;
    }
}
