/*
 * Tracks, for each message, the time spent in each processing phase from receipt to
 * acknowledgement. A single shared instance keeps a concurrent map from message identity to a
 * PhaseRecordItem. recordReceive creates and starts the record, and recordDepressMsg, recordSave,
 * recordStayQueue and recordSendAck each try to move it one phase on. recordComplete closes it,
 * schedules its report and removes it. Each step also writes a short trace marker to the log
 * report sink. Records more than three seconds old are pruned whenever a channel attaches or
 * detaches.
 */
package app.phase;

import android.os.SystemClock;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.callback.ChannelListener;
import app.logging.ClientLogReportManager;
import app.push.ListenerRegistry;
import app.relay.CoreMessageSink;
import app.util2.Logger2;
import ad.util.MessageIdentity;

public class PhaseManager implements ChannelListener {
    /**
     * A concurrent map lets record calls and the eviction iterator run on different threads
     * without ConcurrentModificationException.
     */
    private final  Map<MessageIdentity, PhaseRecordItem> phaseRecords = new ConcurrentHashMap<>();
    private CoreMessageSink msgTracer;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * guarantees a single construction.
     */
    private static class SingletonHolder {
        private static final PhaseManager instance = new PhaseManager();
    }

    private PhaseManager() {
        // Registering here ties eviction to channel attach and detach events, the only places
        // evictExpired runs.
        ListenerRegistry.getInstance().getChannelCache().register(this);
        msgTracer = ClientLogReportManager.getInstance();
    }

    public static PhaseManager getInstance() {
        return SingletonHolder.instance;
    }



    // Drops records whose first phase started more than 3 seconds ago
    private void evictExpired() {
        if (phaseRecords.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<MessageIdentity, PhaseRecordItem>> it = phaseRecords.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<MessageIdentity, PhaseRecordItem> entry = it.next();
            PhaseRecordItem item = entry.getValue();
            if (item != null) {
                // Age is measured from the head phase start. A record whose head never started
                // reads 0, so it is always older than 3000 ms and gets evicted.
                final long elapsedTime = SystemClock.elapsedRealtime();
                final long startTime = item.getStartElapsedTime();
                final long diff = elapsedTime - startTime;
                if (diff > 3000L) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void onAttach(int i) {
        evictExpired();
    }

    @Override
    public void onDetach(int i) {
        evictExpired();
    }

    /**
     * Returns -1 for an invalid or unknown identity. Otherwise it returns the record's head-phase
     * cost in ms, which is itself -1 until that phase has ended.
     */
    public long getTotalCost(MessageIdentity messageIdentity) {
        if (!messageIdentity.isValid()) {
            return -1;
        }
        if (phaseRecords.get(messageIdentity) != null) {
            return phaseRecords.get(messageIdentity).getTotalCost();
        }
        return -1;
    }

    /**
     * Returns -1 for an invalid or unknown identity, otherwise the sum computed by the record.
     */
    public long getTotalSleep(MessageIdentity messageIdentity) {
        if (!messageIdentity.isValid()) {
            return -1;
        }
        if (phaseRecords.get(messageIdentity) != null) {
            return phaseRecords.get(messageIdentity).getTotalSleep();
        }
        return -1;
    }

    /**
     * Ends the current phase and schedules the asynchronous report before removing the record. The
     * scheduled task holds its own reference to the item, so removal does not cancel the report.
     */
    public void recordComplete(MessageIdentity messageIdentity) {
        if (!messageIdentity.isValid()){
            return;
        }
        Logger2.e("MsgPhaseManager","recordComplete:",messageIdentity.toString());
        PhaseRecordItem phaseRecordItem = phaseRecords.get(messageIdentity);
        if (phaseRecordItem != null) {
            phaseRecordItem.recordEnd(messageIdentity);
            phaseRecords.remove(messageIdentity);
        }
    }

    public void recordDepressMsg(MessageIdentity messageIdentity) {
        if (!messageIdentity.isValid()){
            return;
        }
        // A missing record is tolerated: the trace marker below is still logged even though no
        // timing is kept.
        PhaseRecordItem phaseRecordItem = phaseRecords.get(messageIdentity);
        if (phaseRecordItem != null) {
            phaseRecordItem.recordDepressMsg();
        }
        msgTracer.logMessage("d!");

    }

    public void recordReceive(MessageIdentity messageIdentity) {
        if (!messageIdentity.isValid()) {
            return;
        }
        // A duplicate receive keeps the existing record and its original start time.
        if (phaseRecords.containsKey(messageIdentity)) {
            Logger2.d("MsgPhaseManager", "already have phaseRecordItem");
        } else {
            PhaseRecordItem pri = new PhaseRecordItem();
            pri.recordStart();
            phaseRecords.put(messageIdentity, pri);
        }
        // Only the receive and send-ack markers carry the message and user ids; the other steps
        // log bare markers.
        msgTracer.logMessage(messageIdentity.getMessageId() + ";" + messageIdentity.getUserId() + ";r!");
    }

    public void recordSave(MessageIdentity messageIdentity) {
        if (!messageIdentity.isValid()){
            return;
        }
        PhaseRecordItem phaseRecordItem = phaseRecords.get(messageIdentity);
        if(phaseRecordItem != null){
            phaseRecordItem.recordSave();
        }
        msgTracer.logMessage("sa!");

    }

    public void recordSendAck(MessageIdentity messageIdentity) {
        if (!messageIdentity.isValid()){
            return;
        }
        PhaseRecordItem phaseRecordItem = phaseRecords.get(messageIdentity);
        if (phaseRecordItem != null) {
            phaseRecordItem.recordSendAck();
        }
        msgTracer.logMessage(messageIdentity.getMessageId()+";"+messageIdentity.getUserId()+";se;");
    }

    public void recordStayQueue(MessageIdentity messageIdentity) {
        if (!messageIdentity.isValid()){
            return;
        }
        PhaseRecordItem phaseRecordItem = phaseRecords.get(messageIdentity);
        if (phaseRecordItem != null) {
            phaseRecordItem.recordStayQueue();
        }
        msgTracer.logMessage("st!");

    }
}
