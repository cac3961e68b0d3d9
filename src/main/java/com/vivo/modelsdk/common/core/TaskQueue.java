package com.vivo.modelsdk.common.core;

import java.util.HashMap;

/**
 * Running tasks by id. A task is refused while one with the same id and an equal or higher
 * priority runs; a lower-priority one is stopped and replaced.
 */
public final class TaskQueue {
    private final String name;
    private final HashMap<String, QueuedTask> tasks = new HashMap<>();

    public interface QueuedTask {
        String getTaskId();

        int getPriority();

        void stop();
    }

    public TaskQueue(String name) {
        this.name = name;
    }

    public synchronized boolean acquire(String id, QueuedTask task) {
        QueuedTask running = tasks.get(id);
        if (running != null && running != task) {
            if (running.getPriority() >= task.getPriority()) {
                return false;
            }
            running.stop();
        }
        tasks.put(id, task);
        return true;
    }

    public synchronized void release(String id, QueuedTask task) {
        remove(id, task);
    }

    public boolean put(String id, QueuedTask task) {
        return acquire(id, task);
    }

    public synchronized QueuedTask get(String id) {
        return tasks.get(id);
    }

    public synchronized boolean remove(String id, QueuedTask task) {
        if (tasks.get(id) == task) {
            tasks.remove(id);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "TaskQueue{" + name + ", " + tasks.keySet() + "}";
    }
}
