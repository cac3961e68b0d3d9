/*
 * Keeps a process-wide record of notify worker tasks and their statuses, one of each per app
 * identity (package plus user id), in two concurrent maps. Workers are looked up by identity or by
 * scanning for a matching id. Removal drops a worker and its status together while holding the
 * shared LOCK. When a worker's clock task runs, it sets a status to WORKING and posts the
 * notification under the same LOCK, so a running task and a removal never overlap.
 */
package com.vivo.push.notice.controller;

import com.vivo.push.IPushInterface;

import app.platform.MessageUtil;
import app.push.command.OnNotifyArrivedCommand;
import com.vivo.push.restructure.PushCoreController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.crypto.ClockingManager;

import app.push.command2.NotifyCommand;

/**
 * 通知任务管理
 */
public class NotifyWorkerManager {
    private static volatile NotifyWorkerManager instance;
    public final static Object LOCK = new Object();

    private Map<IPushInterface.AppIdentity, NotifyWorkerTask> workers = new ConcurrentHashMap<>();
    private Map<IPushInterface.AppIdentity, Status> statuses = new ConcurrentHashMap<>();


    private NotifyWorkerManager() {

    }

    /**
     * The whole method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized NotifyWorkerManager getInstance() {
        if (instance == null) {
            instance = new NotifyWorkerManager();
        }
        return instance;
    }

    /**
     * Linear scan over every worker. Returns null when no worker id matches, and key must be
     * non-null because equals is called on it.
     */
    public NotifyWorkerTask getWorkerByKey(String key) {
        for (NotifyWorkerTask worker : workers.values()) {
            if (key.equals(worker.getId())) {
                return worker;
            }
        }
        return null;
    }

    public NotifyWorkerTask getWorker(String pkg, int userId) {
        return workers.get(new IPushInterface.AppIdentity(pkg, userId));
    }

    /**
     * Stops at the first match. Removing from a ConcurrentHashMap while iterating its entry set
     * does not throw, because its iterators are weakly consistent.
     */
    public void removeWorkerByKey(String key) {
        synchronized (LOCK) {
            for (Map.Entry<IPushInterface.AppIdentity, NotifyWorkerTask> entry : workers.entrySet()) {
                if (key.equals(entry.getValue().getId())) {
                    workers.remove(entry.getKey());
                    statuses.remove(entry.getKey());
                    return;
                }
            }
        }
    }

    public void removeWorker(String pkg, int userId) {
        synchronized (LOCK) {
            workers.remove(new IPushInterface.AppIdentity(pkg, userId));
            statuses.remove(new IPushInterface.AppIdentity(pkg, userId));
        }
    }

    /**
     * Not guarded by LOCK, so a status can be written for an identity whose worker has already
     * been removed.
     */
    public void setStatus(String pkg, int userId, Status status) {
        statuses.put(new IPushInterface.AppIdentity(pkg, userId), status);
    }

    public Status getStatus(String pkg, int userId) {
        return statuses.get(new IPushInterface.AppIdentity(pkg, userId));
    }

    public enum Status {
        NONE,
        WAITING,
        WORKING,
        COMPLETE
    }

    public static class NotifyWorkerTask extends ClockingManager.ClockTask {
        private String notifyId;
        private OnNotifyArrivedCommand workItem;

        @Override
        protected void execute() {
            synchronized (LOCK) {
                NotifyWorkerManager.getInstance().setStatus(notifyId, workItem.getUserId(), Status.WORKING);
                MessageUtil.notifyMessage(PushCoreController.getInstance().getContext(), notifyId, workItem);
            }
        }

        /**
         * Returns -1 when the task has no work item, otherwise the item's getNotifyId value.
         */
        public long getRemainingTime() {
            NotifyCommand mPushCommand = workItem;
            if (mPushCommand == null) {
                return -1L;
            }
            return mPushCommand.getNotifyId();
        }

        public String getId() {
            return notifyId;
        }

        protected NotifyWorkerTask() {
            super(0L);
        }
    }
}
