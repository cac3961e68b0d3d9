/*
 * Keeps per-message trace records both in memory and in a database store. A process-wide instance
 * holds a concurrent map from MessageIdentity to TraceMessage, and lookups try the map first, then
 * fall back to the store. addNode attaches typed nodes to a record. saveLocalToDb queues unsaved
 * records for writing on a single background thread, then schedules cleanup and empties the map.
 * Cleanup runs on a timer thread at most once a day: it prunes the store by server-configured age
 * and size and drops map entries older than two days.
 */
package app.logging;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.tracemessage.bean.TraceClientAckNode;
import com.vivo.push.tracemessage.bean.TraceClientDispatchNode;
import com.vivo.push.tracemessage.bean.TraceDelayNode;
import com.vivo.push.tracemessage.bean.TraceDispatchNode;
import com.vivo.push.tracemessage.bean.TraceMessage;
import com.vivo.push.tracemessage.bean.TraceNode;
import com.vivo.push.tracemessage.bean.TracePreCheckNode;
import com.vivo.push.tracemessage.bean.TraceSaveDBNode;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ad.util.MessageIdentity;
import app.push.DependencyManager;
import app.timer.TimerManager;
import app.util2.Logger2;
import app.util2.ThreadPools;
import app.util2.PushPreferences;
import trace.store.DatabaseTraceMessageStore;
import trace.store.TraceMessageStore;

import org.json.JSONObject;

public class MsgTraceManager {

    private Context context = null;
    /**
     * Shared by caller threads and background tasks, hence a ConcurrentHashMap. The initial
     * capacity of 135 only sizes the table.
     */
    private Map<MessageIdentity, TraceMessage> traceMap;
    private static volatile MsgTraceManager instance = null;
    public TraceMessageStore traceDao;
    /**
     * Serializes whole-map passes, the expiry sweep and save-then-clear, against each other.
     * Single get, put and remove calls rely only on the map's own thread safety.
     */
    private static final Object lock = new Object();

    /**
     * Takes its context from the core controller, so that controller must already hold a context
     * when getInstance is first called.
     */
    private MsgTraceManager() {
        context = PushCoreController.getInstance().getContext();
        if (traceDao == null) {
            traceDao = new DatabaseTraceMessageStore(context);
        }
        if (traceMap == null) {
            traceMap = new ConcurrentHashMap<MessageIdentity, TraceMessage>(135);
        }
        PushPreferences.getInstance(context);
    }

    /**
     * Uses Math.abs, so a record whose creation time lies two days in the future is dropped too.
     * Example: a record created 49 hours ago gives 176400000 ms, which is at least 172800000, so
     * it is removed. Removing through the iterator is allowed on a ConcurrentHashMap.
     */
    private void removeExpiredLocal() {
        synchronized (lock) {
            if (traceMap != null) {
                try {
                    Iterator<Map.Entry<MessageIdentity, TraceMessage>> iterator = traceMap.entrySet().iterator();
                    long currTime = System.currentTimeMillis();
                    while (iterator.hasNext()) {
                        Map.Entry<MessageIdentity, TraceMessage> entry = iterator.next();
                        TraceMessage traceMessage = entry.getValue();
                        // drop entries older than two days
                        if (Math.abs(currTime - traceMessage.getCreateTime()) >= 172800000L) {
                            iterator.remove();
                        }
                    }
                } catch (Exception e) {
                    Logger2.error("MsgTraceManager", " deletLocalMapTraceMessage error ", e);
                }
            } else {
                Logger2.debug("MsgTraceManager", " deletLocalMapTraceMessage mTraceMap is null");
            }
        }
    }

    /**
     * Ignores null or invalid ids. Only the in-memory entry goes; any stored copy stays.
     */
    public void removeLocal(MessageIdentity msgId) {
        if (msgId == null || !msgId.isValid()) {
            return;
        }
        traceMap.remove(msgId);
    }

    /**
     * Synchronized on the class, so concurrent first calls still build just one instance.
     */
    public synchronized static MsgTraceManager getInstance() {
        if (instance == null) {
            instance = new MsgTraceManager();
        }
        return instance;
    }

    /**
     * An unknown nodeType yields no node and leaves the message unchanged. message must not be
     * null.
     */
    public void addNode(TraceMessage message, int code, String nodeType) {
        TraceNode node = createNode(code, nodeType);
        if (node != null) {
            message.addNode(node);
        }
    }

    /**
     * Maps each of the six fixed type names to its node class carrying code; any other string
     * gives null.
     */
    private TraceNode createNode(int code, String nodeType) {
        TraceNode node;
        switch (nodeType) {
            case "ClientSdkDispatchNode":
                node = new TraceClientDispatchNode(code);
                break;
            case "ClientSdkAckNode":
                node = new TraceClientAckNode(code);
                break;
            case "DelayNode":
                node = new TraceDelayNode(code);
                break;
            case "DispatchNode":
                node = new TraceDispatchNode(code);
                break;
            case "MessageSaveDbNode":
                node = new TraceSaveDBNode(code);
                break;
            case "PreCheckNode":
                node = new TracePreCheckNode(code);
                break;
            default:
                node = null;
        }
        return node;
    }

    /**
     * Scheduled with zero delay on the timer thread. saveTime is written only when the store
     * returns a count other than -1, so a failed purge is retried on the next call instead of a
     * day later. removeExpiredLocal runs whatever that count is. Example: a last run 20 hours ago
     * gives 72000000 ms, below 86400000, so nothing happens.
     */
    public void deleteOldData() {
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override
            public void run() {
                long saveTime = PushPreferences.getInstance(context).getLong("saveTime", -1L);
                long currTime = System.currentTimeMillis();
                // clean up at most once a day
                if (saveTime == -1L || Math.abs(currTime - saveTime) >= 86400000L) {
                    int maxCacheDay = DependencyManager.getInstance().getServerConfig().getTraceMessageExpiredTime();
                    int maxCacheSize = DependencyManager.getInstance().getServerConfig().getTraceMessageMaxCacheSize();
                    int delCount = getTraceDao().deleteOldTraceMessages(maxCacheDay, maxCacheSize);
                    Logger2.debug("MsgTraceManager", " deleteOldData delCount =" + delCount + " maxCacheSize= " + maxCacheSize + " maxCacheDay= " + maxCacheDay);
                    removeExpiredLocal();
                    if (delCount != -1) {
                        PushPreferences.getInstance(context).putLong("saveTime", currTime);
                    }
                }
            }
        }, 0L);
    }

    /**
     * Looks in the map, then the store. Only a brand-new record is put into the map; one loaded
     * from the store is returned without caching. For an existing record, a non-zero type marks it
     * saved and intercepted, and type 0 clears both flags.
     */
    public TraceMessage obtainTraceMessage(MessageIdentity msgId, int type) {
        if (msgId == null || !msgId.isValid()) {
            return null;
        }
        TraceMessage traceMessage = traceMap.get(msgId);
        if (traceMessage == null) {
            traceMessage = traceDao.queryTraceMessage(msgId.getMessageId(), msgId.getUserId());
        }
        if (traceMessage == null) {
            traceMessage = new TraceMessage(msgId.getMessageId(), msgId.getUserId(), type);
            traceMap.put(msgId, traceMessage);
        } else {
            traceMessage.setHasSaveDb(type != 0);
            traceMessage.setIntercepted(type != 0);
        }
        return traceMessage;
    }

    public TraceMessageStore getTraceDao() {
        return traceDao;
    }

    /**
     * Unlike obtainTraceMessage, it never creates a record, changes flags or caches a store hit,
     * so it may return null.
     */
    public TraceMessage queryTraceMessage(MessageIdentity msgId) {
        if (msgId == null || !msgId.isValid()) {
            Logger2.debug("MsgTraceManager", " queryTraceMessage error msgId is " + msgId + " or messageCallBack is null ");
            return null;
        }
        TraceMessage traceMessage = traceMap.get(msgId);
        if (traceMessage != null) {
            return traceMessage;
        } else {
            traceMessage = traceDao.queryTraceMessage(msgId.getMessageId(), msgId.getUserId());
            Logger2.debug("MsgTraceManager", " queryTraceMessage in db query  traceMessage");
        }
        return traceMessage;
    }


    /**
     * Builds each unsaved record's JSON under the lock and queues one store update per record on
     * the single-thread pool. traceMap.clear() follows the loop, so a task that succeeds after the
     * clear puts its record back into the map, marked saved.
     */
    public void saveLocalToDb() {
        Logger2.debug("MsgTraceManager", " saveLocalTraceMsgToDB error msgId is null ");
        synchronized (lock) {
            Set<Map.Entry<MessageIdentity, TraceMessage>> entrySet = traceMap.entrySet();
            for (Map.Entry<MessageIdentity, TraceMessage> entry : entrySet) {
                MessageIdentity msgId = entry.getKey();
                TraceMessage traceMessage = entry.getValue();
                // Records already marked as saved are skipped.
                if (traceMessage != null && !traceMessage.isHasSaveDb()) {
                    // The JSON captures the record as it is now. The node count sent with it is
                    // read later, when the task runs.
                    final JSONObject traceMsgJson = traceMessage.toJson();
                    if (traceMsgJson != null) {
                        ThreadPools.runOnSingleThread(new Runnable() {
                            @Override
                            public void run() {
                                int nodeSize = traceMessage.getNodes() == null ? 0 : traceMessage.getNodes().size();
                                boolean isSuc = getInstance().getTraceDao().updateTraceMessage(msgId.getMessageId(), msgId.getUserId(), traceMsgJson.toString(), nodeSize, 0, traceMessage.isIntercepted());
                                Logger2.debug("MsgTraceManager", "  saveTraceMsgToDB is success=" + isSuc + " msgId = " + msgId);
                                if (isSuc) {
                                    traceMessage.setHasSaveDb(true);
                                    traceMap.put(msgId, traceMessage);
                                }
                            }
                        });
                    }
                }
            }
            // This only schedules cleanup; it runs later on the timer thread.
            deleteOldData();
            traceMap.clear();
        }
    }
}
