/*
 * Runs subscribe and unsubscribe tasks for each app identity through a per-app queue. enqueue
 * appends an item and calls triggerRequest, which picks a task through findNextTask, arms a queue
 * timer and a 15-second request timer, and starts the MQTT subscribe or unsubscribe. A success or
 * failure callback calls finishTask, which removes that task and earlier ones and then triggers
 * the next task. A firing request timer also removes the task and earlier ones. A firing queue
 * timer flags its task as timed out and retriggers, letting findNextTask return the following
 * item. Trigger type 0, 1 or 2 marks enqueue, completion or queue timeout.
 */
package app.subscribe;

import android.os.SystemClock;

import ad.util.MqttAction;

import app.action.AppActionAdaptor;
import app.backup.BackupApi;
import app.backup.BackupManager;
import app.connect.ResultCallback;
import app.message.OfflineMessage;
import app.message.ReportMsgFactory;
import app.model.SubscribeItem;
import app.push.ListenerRegistry;
import app.report.ReporterCenter;
import app.timer.TimerManager;
import app.util2.CollectionUtils;
import app.util2.Logger2;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushServer;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import push.cooling.CoolingManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscribeQueueManager implements ResultCallback<SubscribeItem> {
    private static final String TAG = "SubscribeQueueManager";
    private CoolingManager coolingManager;
    /**
     * Milliseconds before a started task's queue timer fires; the constructor replaces the default
     * 6000 with the server-configured wait.
     */
    private int queueTimeout = 6000;
    private BackupApi dbStorage;
    /**
     * One queue per app identity; an identity's entry is removed once its queue empties, and
     * enqueue recreates it.
     */
    private ConcurrentHashMap<IPushInterface.AppIdentity, CopyOnWriteArrayList<SubscribeItem>> queueMap = new ConcurrentHashMap();

    public SubscribeQueueManager(CoolingManager manager, BackupManager backupManager) {
        this.coolingManager = manager;
        this.dbStorage = backupManager;
        this.queueTimeout = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getSubQueueWaitTimeout();
        ListenerRegistry.getInstance().getDispatcherCache().register(this);
    }


    private int getLastRequestingIndex(IPushInterface.AppIdentity pushInterface) {
        CopyOnWriteArrayList<SubscribeItem> currentAppQueue = this.queueMap.get(pushInterface);
        if (CollectionUtils.isEmpty(currentAppQueue)) {
            Logger2.warn(TAG, "getLastRequestingIndex, currentAppQueue is empty");
            return -1;
        }
        try {
            int i = currentAppQueue.size() - 1;
            while (i >= 0) {
                SubscribeItem currentItem = currentAppQueue.get(i);
                if ((currentItem == null) || (!currentItem.getSubscribeQueueInfo().isRequestSucceeded())) {
                    i--;
                } else {
                    return i;
                }
            }
            return -1;
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger2.errorWithCause(TAG, "getLastRequestingIndex ArrayIndexOutOfBoundsException:", e);
        }
        return -1;
    }

    /**
     * Example: when no item reports a succeeded request, the head is returned. With queue A, B,
     * where A is the last such item, B is returned only after A's queue timer has flagged it;
     * otherwise the result is null and B waits. When the last such item is at the tail, the result
     * is also null.
     */
    private SubscribeItem findNextTask(IPushInterface.AppIdentity pushInterface) {
        CopyOnWriteArrayList<SubscribeItem> currentAppQueue = this.queueMap.get(pushInterface);
        if (CollectionUtils.isEmpty(currentAppQueue)) {
            Logger2.warn(TAG, "triggerRequest, currentAppQueue is empty");
            return null;
        }
        int lastRequestingIndex = getLastRequestingIndex(pushInterface);
        try {
            SubscribeItem query;
            if ((lastRequestingIndex < 0) && (currentAppQueue.size() > 0)) {
                query = currentAppQueue.get(0);
                return query;
            }
            if (lastRequestingIndex < 0) {
                return null;
            }
            query = currentAppQueue.get(lastRequestingIndex);
            if (query.getSubscribeQueueInfo().isQueueTaskTimeout()) {
                lastRequestingIndex++;
                if (lastRequestingIndex < currentAppQueue.size()) {
                    SubscribeItem query2 = currentAppQueue.get(lastRequestingIndex);
                    return query2;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger2.errorWithCause(TAG, "getNeedExecuteTask ArrayIndexOutOfBoundsException:", e);
        }
        return null;
    }

    /**
     * Cancels both of the task's timers before removing it, so neither timer fires for a finished
     * task, then triggers the next task with type 1.
     */
    private void finishTask(SubscribeItem appSubscribeItem, int requestId) {
        cancelQueueTimeout(appSubscribeItem.getSubscribeQueueInfo().getTaskId());
        cancelRequestTimeout(appSubscribeItem.getSubscribeQueueInfo().getRequestTimeoutId());
        removeFinishedTasks(appSubscribeItem.getPushInterface(), requestId);
        triggerRequest(appSubscribeItem.getPushInterface(), 1);
    }

    /**
     * Removes every item whose task id is positive and at most requestId; items whose id is not
     * positive stay. Items with a smaller id are each reported as failed with 8015 and have their
     * request timer cancelled. Example: ids 3, 5, 0 with requestId 5 remove 3 (reported) and 5,
     * keep 0, and return 2.
     */
    private int removeFinishedTasks(IPushInterface.AppIdentity pushInterface, int requestId) {
        if (pushInterface == null) {
            return 0;
        }
        CopyOnWriteArrayList<SubscribeItem> currentAppQueue = this.queueMap.get(pushInterface);
        if (CollectionUtils.isEmpty(currentAppQueue)) {
            return 0;
        }
        int removeCount = 0;
        try {
            int i = 0;
            while (i < currentAppQueue.size()) {
                SubscribeItem appSubscribeItem = currentAppQueue.get(i);
                if ((appSubscribeItem != null) && (appSubscribeItem.getSubscribeQueueInfo().getTaskId() <= requestId) && (appSubscribeItem.getSubscribeQueueInfo().getTaskId() > 0)) {
                    currentAppQueue.remove(i);
                    // Stepping back makes the loop's i++ revisit the index that now holds the next
                    // item.
                    i--;
                    removeCount++;
                    if (appSubscribeItem.getSubscribeQueueInfo().getTaskId() < requestId) {
                        reportSubscribeFail(appSubscribeItem, 8015);
                        cancelRequestTimeout(appSubscribeItem.getSubscribeQueueInfo().getRequestTimeoutId());
                    }
                }
                i++;
            }
        } catch (IndexOutOfBoundsException e) {
            Logger2.errorWithCause(TAG, "removeFinishedTask IndexOutOfBoundsException:", e);
        }
        // An emptied queue drops its map entry, so the identity no longer appears in queueMap.
        if (CollectionUtils.isEmpty(currentAppQueue)) {
            this.queueMap.remove(pushInterface);
        }
        Logger2.debug(TAG, "remove count:" + removeCount + " pkg:" + pushInterface.getPackageName());
        return removeCount;
    }

    private void cancelQueueTimeout(int timeoutTaskId) {
        TimerManager.getHandlerTimer().cancel(timeoutTaskId);
    }

    private void cancelRequestTimeout(int requestTaskId) {
        TimerManager.getHandlerTimer().cancel(requestTaskId);
    }

    /**
     * Reports one failed subscribe or unsubscribe with the error code: the package comes from
     * getExtra, the app id from getTag, the key from getKey and the user id from getType.
     */
    private void reportSubscribeFail(SubscribeItem subscribeItem, int errorCode) {
        if (subscribeItem == null) {
            return;
        }
        String subAction = subscribeItem.getSubscribeQueueInfo().isSubscribeTask() ? "subscribe_app" : "unsubscribe_app";
        Map<String, String> params = new HashMap();
        params.put("error_code", String.valueOf(errorCode));
        params.put("app_id", subscribeItem.getTag());
        params.put("appkey", subscribeItem.getKey());
        params.put("package", subscribeItem.getExtra());
        params.put("sysUserId", String.valueOf(subscribeItem.getType()));
        params.put("sub_action", subAction);
        params.put("sub_quantity", String.valueOf(1));
        Logger2.debug(TAG, "reportSubFail=：  params= " + params);
        OfflineMessage offlineMessage = ReportMsgFactory.createEvent("00145|050", params, false);
        ReporterCenter.getInstance().report(offlineMessage);
    }

    /**
     * Reports how long a task waited between enqueue and start, both read from elapsedRealtime;
     * for example, enqueued at 10000 and started at 16000 gives dtm 6000. Tasks started directly
     * by enqueue, trigger type 0, are not reported.
     */
    private void reportWaitTime(SubscribeItem appSubscribeItem, int triggerType, long waitTime) {
        if (appSubscribeItem == null) {
            Logger2.debug(TAG, "subscribeItem is null");
            return;
        }
        if (triggerType == 0) {
            Logger2.debug(TAG, "first enqueue task, not need report");
            return;
        }
        long taskWaitTime = waitTime - appSubscribeItem.getSubscribeQueueInfo().getEnqueueTime();
        Map<String, String> params = new HashMap();
        params.put("package_name", appSubscribeItem.getExtra());
        params.put("task", String.valueOf(appSubscribeItem.getSubscribeQueueInfo().getTaskType()));
        // The reported source code follows the task direction: the bind source for subscribe, the
        // unbind source for unsubscribe.
        if (appSubscribeItem.getSubscribeQueueInfo().isSubscribeTask()) {
            params.put("source_code", String.valueOf(appSubscribeItem.getBindSourceCode()));
        } else {
            params.put("source_code", String.valueOf(appSubscribeItem.getUnbindSourceCode()));
        }
        params.put("dtm", String.valueOf(taskWaitTime));
        params.put("triggerType", String.valueOf(triggerType));
        Logger2.debug(TAG, "reportWaitTime:" + taskWaitTime + "  pkg:" + appSubscribeItem.getExtra() + " sourceCode:" + params.get("source_code") + " triggerType:" + triggerType);
        OfflineMessage offlineMessage = ReportMsgFactory.createEvent("00374|050", params, false);
        ReporterCenter.getInstance().report(offlineMessage);
    }

    /**
     * A positive cooling state for the package fails the task through its callback with that code
     * instead of subscribing.
     */
    private void bindApp(final SubscribeItem appSubscribeItem) {
        int coolingId = this.coolingManager.getCoolingState(appSubscribeItem.getExtra(), "app/", true);
        if (coolingId > 0) {
            Logger2.debug(TAG, "bindApp isSubAppCooling code =" + coolingId + " pkg:" + appSubscribeItem.getExtra());
            if (appSubscribeItem.getCallback() != null) {
                appSubscribeItem.getCallback().onFailure(coolingId, appSubscribeItem);
                return;
            }
        }
        // Subscribes the single topic formed from app/ and the item's tag, passing the item along
        // with the batch.
        String[] topics = {"app/" + appSubscribeItem.getTag()};
        MqttAction.getInstance(PushCoreController.getInstance().getContext()).subscribeBatch(appSubscribeItem.getSubToken(), topics, new SubscribeItem[]{appSubscribeItem});
    }

    /**
     * Marks the item with status 4 and saves it to backup storage first; only a saved item reports
     * the unbind result and goes on to unsubscribe.
     */
    private void unbindApp(SubscribeItem appSubscribeItem) {
        appSubscribeItem.setSubStatus("4");
        long db_id = this.dbStorage.addOrUpdateBackupApp(appSubscribeItem);
        if (db_id > 0L) {
            PushServer.getInstance().sendBindResult(false, 0, appSubscribeItem);
            int coolingId = this.coolingManager.getCoolingState(appSubscribeItem.getExtra(), "app/", false);
            // While unsubscribe is cooling down, no MQTT request is sent and the task is finished
            // at once, which starts the next queued task.
            if (coolingId > 0) {
                finishTask(appSubscribeItem, appSubscribeItem.getSubscribeQueueInfo().getTaskId());
                Logger2.debug(TAG, "unBindApp is in cooling, getUnSubAppCoolingState is " + coolingId + " pkg " + appSubscribeItem.getExtra());
            } else {
                String[] topics = {"app/" + appSubscribeItem.getTag()};
                MqttAction.getInstance(PushCoreController.getInstance().getContext()).unsubscribeBatch(appSubscribeItem.getSubToken(), topics, new SubscribeItem[]{appSubscribeItem});
                AppActionAdaptor.getInstance().reportUnsubscribe(appSubscribeItem.getExtra(), appSubscribeItem.getType(), appSubscribeItem.getUnbindSourceCode());
            }
        } else {
            // A storage failure reports code 6016 both through sendBindResult and through the
            // item's callback.
            Logger2.error(TAG, "db error  by unbindApp：" + appSubscribeItem.getExtra());
            PushServer.getInstance().sendBindResult(false, 6016, appSubscribeItem);
            if (appSubscribeItem.getCallback() != null) {
                appSubscribeItem.getCallback().onFailure(6016, appSubscribeItem);
            }
        }
    }

    /**
     * After queueTimeout ms, sets the flag that lets findNextTask move past this task, then
     * retriggers with type 2; the returned timer id becomes the task id.
     */
    private int scheduleQueueTimeout(SubscribeItem appSubscribeItem) {
        return TimerManager.getHandlerTimer().schedule(new Runnable() {
                    public void run() {
                        Logger2.debug(TAG, "queue task timeout runnable execute:" + appSubscribeItem.getExtra());
                        appSubscribeItem.getSubscribeQueueInfo().setQueueTaskTimeout(true);
                        SubscribeQueueManager.this.triggerRequest(appSubscribeItem.getPushInterface(), 2);
                    }
                }, this.queueTimeout);
    }

    /**
     * After 15000 ms, removes this task and any earlier ones from the queue and reports failure
     * 1003.
     */
    private int scheduleRequestTimeout(SubscribeItem appSubscribeItem) {
        return TimerManager.getHandlerTimer().schedule(new Runnable() {
                           public void run() {
                               Logger2.debug(TAG, "request timeout runnable execute:" + appSubscribeItem.getExtra());
                               SubscribeQueueManager.this.removeFinishedTasks(appSubscribeItem.getPushInterface(), appSubscribeItem.getSubscribeQueueInfo().getTaskId());
                               SubscribeQueueManager.this.reportSubscribeFail(appSubscribeItem, 1003);
                           }
                       }, 15000L
        );
    }

    /**
     * The task id must be assigned before bindApp or unbindApp runs, because finishTask and
     * removeFinishedTasks key on it, and unbindApp can finish the task immediately.
     */
    private void triggerRequest(IPushInterface.AppIdentity pushInterface, int triggerType) {
        SubscribeItem appSubscribeItem = findNextTask(pushInterface);
        if (appSubscribeItem == null) {
            return;
        }
        reportWaitTime(appSubscribeItem, triggerType, SystemClock.elapsedRealtime());
        appSubscribeItem.getSubscribeQueueInfo().setRequestStatus(1);
        appSubscribeItem.getSubscribeQueueInfo().setTaskId(scheduleQueueTimeout(appSubscribeItem));
        appSubscribeItem.getSubscribeQueueInfo().setRequestTimeoutId(scheduleRequestTimeout(appSubscribeItem));
        if (appSubscribeItem.getSubscribeQueueInfo().isSubscribeTask()) {
            Logger2.debug(TAG, "start subscribe task, pkg:" + appSubscribeItem.getExtra() + " time:" + System.currentTimeMillis());
            bindApp(appSubscribeItem);
        } else {
            Logger2.debug(TAG, "start unsubscribe task, pkg:" + appSubscribeItem.getExtra() + " time:" + System.currentTimeMillis());
            unbindApp(appSubscribeItem);
        }
    }

    /**
     * Stamps the source as the task type and records the enqueue time, which isInQueue and the
     * callbacks use to recognise queued items; then calls triggerRequest with type 0, which starts
     * whatever findNextTask returns.
     */
    protected synchronized void enqueue(SubscribeItem appSubscribeItem, int mSource) {
        if (appSubscribeItem == null) {
            Logger2.error(TAG, "addRequestQueue, appSubscribeItem is null");
            return;
        }
        CopyOnWriteArrayList<SubscribeItem> currentAppQueue = this.queueMap.get(appSubscribeItem.getPushInterface());
        // For the first task of an identity, a new list is created here and stored by the put
        // below.
        if (currentAppQueue == null) {
            currentAppQueue = new CopyOnWriteArrayList();
        }
        appSubscribeItem.getSubscribeQueueInfo().setTaskType(mSource);
        appSubscribeItem.getSubscribeQueueInfo().setEnqueueTime(SystemClock.elapsedRealtime());
        currentAppQueue.add(appSubscribeItem);
        this.queueMap.put(appSubscribeItem.getPushInterface(), currentAppQueue);
        triggerRequest(appSubscribeItem.getPushInterface(), 0);
    }

    /**
     * A null item or one never enqueued here (enqueue time 0 or less) returns true; other items
     * are found by matching their enqueue time stamp.
     */
    public boolean isInQueue(SubscribeItem appSubscribeItem) {
        if ((appSubscribeItem == null) || (appSubscribeItem.getSubscribeQueueInfo().getEnqueueTime() <= 0L)) {
            Logger2.debug(TAG, "not use queue manager, not need check");
            return true;
        }
        boolean checkResult = false;
        CopyOnWriteArrayList<SubscribeItem> currentAppQueue = this.queueMap.get(appSubscribeItem.getPushInterface());
        if (CollectionUtils.isEmpty(currentAppQueue)) {
            return false;
        }
        Iterator iterator = currentAppQueue.iterator();
        while (iterator.hasNext()) {
            SubscribeItem queueItem = (SubscribeItem) iterator.next();
            if ((queueItem != null) && (queueItem.getSubscribeQueueInfo().getEnqueueTime() == appSubscribeItem.getSubscribeQueueInfo().getEnqueueTime())) {
                checkResult = true;
                break;
            }
        }
        Logger2.debug(TAG, " is in queue:" + checkResult + " pkg:" + appSubscribeItem.getExtra());
        return checkResult;
    }

    @Override
    public void onFailure(int errorCode, SubscribeItem cookie) {
        // Only results for items that went through enqueue finish a task; the failure code is only
        // logged, and the queue moves on just as it does on success.
        if ((cookie != null) && (cookie.getSubscribeQueueInfo().getEnqueueTime() > 0L)) {
            Logger2.debug(TAG, "receive fail code:" + errorCode + cookie.getPushInterface().toString());
            finishTask(cookie, cookie.getSubscribeQueueInfo().getTaskId());
        }
    }

    @Override
    public void onSuccess(int successCode, SubscribeItem cookie) {
        // Handled the same way as onFailure: the task is finished and the next one triggered.
        if ((cookie != null) && (cookie.getSubscribeQueueInfo().getEnqueueTime() > 0L)) {
            Logger2.debug(TAG, "receive success :" + cookie.getPushInterface().toString());
            finishTask(cookie, cookie.getSubscribeQueueInfo().getTaskId());
        }
    }
}
