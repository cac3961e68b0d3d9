/*
 * Follows one message through a fixed chain of five phases (receive, DepressMsg, save, stay-queue,
 * send-ack) and reports their timings. currentNode marks the running phase. Each recordX call ends
 * it and starts phase X, but only when the current phase is the one directly before X; otherwise
 * the call is logged and ignored. recordEnd closes whichever phase is current and hands the report
 * to a thread pool, which walks the whole chain into one event map.
 */
package app.phase;

import java.util.HashMap;

import app.util2.Logger2;
import app.util2.ThreadPools;

import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import app.report.ReporterCenter;
import ad.util.MessageIdentity;

public class PhaseRecordItem {

    private final PhaseNode headNode = new ReceiveMsgPhase(); // 头节点
    private PhaseNode currentNode; // 当前执行到的节点

    /**
     * The order linked here decides which recordX call is legal next.
     */
    public PhaseRecordItem() {
        // 创建所有节点
        PhaseNode depressMsgNode = new DepressMsgPhase();
        PhaseNode saveMsgNode = new SaveMsgPhase();
        PhaseNode stayQueueNode = new StayQueuePhase();
        PhaseNode sendAckNode = new SendAckPhase();
        // 串联节点
        headNode.setNext(depressMsgNode);
        depressMsgNode.setNext(saveMsgNode);
        saveMsgNode.setNext(stayQueueNode);
        stayQueueNode.setNext(sendAckNode);
        currentNode = headNode; // 初始指向头节点
    }

    /**
     * Returns only the receive phase's cost, not a sum over the chain.
     */
    public long getTotalCost(){
        return headNode.getCost();
    }

    public long getStartElapsedTime(){
        return headNode.getStartElapsedTime();
    }

    /**
     * Adds each node's cost when it is positive, skipping nodes without a valid span, and
     * accumulates the total in an int.
     */
    public long getTotalSleep(){
        PhaseNode currentReportNode = headNode;
        int totalSleep= 0;
        while (currentReportNode != null){
            if(currentReportNode.getCost() > 0){
                totalSleep += currentReportNode.getCost();
            }
            currentReportNode = currentReportNode.getNext();
        }
        return totalSleep;
    }

    /**
     * Does not advance, so currentNode stays on the phase just ended. The report runs later on a
     * pool thread and reads the chain at that time.
     */
    public void recordEnd(MessageIdentity messageIdentity){
        if(currentNode != null){
            currentNode.end();
            ThreadPools.executeAsync(new Runnable() {
                @Override
                public void run() {
                    report(messageIdentity);
                }
            });
        }else{
            Logger2.warn("PhaseRecordItem", "recordEnd call count over node count");
        }
    }

    /**
     * Each node adds its cost key and, when at least 100 ms, its sleep key. The map also receives
     * the summed cost under total, plus the message and user ids.
     */
    private void report(MessageIdentity messageIdentity){
        HashMap<String, String> params = new HashMap<>();
        PhaseNode reportNode = headNode;
        int totalCost = 0;
        while (reportNode != null){
            reportNode.putTimings(params);
            totalCost += reportNode.getCost();
            Logger2.e("PhaseRecordItem","phaseNode.toString=",reportNode.toString());

            reportNode = reportNode.getNext();
        }
        params.put("total", String.valueOf(totalCost));
        params.put("message_id",messageIdentity.getMessageId());
        params.put("sysUserId",String.valueOf(messageIdentity.getUserId()));
        ReportMsg msg = buildEvent(params);
        ReporterCenter.getInstance().report(msg);
    }

    /**
     * Wraps the map in an event under a fixed identifier.
     */
    private ReportMsg buildEvent(HashMap<String, String> params) {
        return ReportMsgFactory.createEvent("00367|050", params, false);
    }

    public void recordDepressMsg(){
        if(currentNode != null){
            // Legal only as the first move, out of the receive phase.
            if(currentNode == headNode){
                advance();
            }else{
                Logger2.d("PhaseRecordItem", "recordDepressMsgPhase error");
            }
        }else{
            Logger2.warn("PhaseRecordItem", "record call count over node count");
        }
    }

    /**
     * If the chain runs out, currentNode becomes null, and every later record call only logs a
     * warning.
     */
    private void advance(){
        currentNode.end();
        currentNode = currentNode.getNext();
        if(currentNode != null){
            currentNode.start();
        }else{
            Logger2.warn("PhaseRecordItem", "recode call count over node count");
        }
    }

    public void recordStart(){
        if(currentNode != null){
            // Starts the head only once, so a repeated call cannot reset the receive start time.
            if(currentNode == headNode && !currentNode.isStarted()){
                currentNode.start();
            }
        }else{
            Logger2.warn("PhaseRecordItem", "record call count over node count");
        }
    }

    public void recordSave(){
        if(currentNode != null){
            // Each instanceof check tests for the predecessor phase, so one skipped step leaves
            // the chain stuck at that phase for all later calls.
            if(currentNode instanceof DepressMsgPhase){
                advance();
            }else{
                Logger2.d("PhaseRecordItem", "recordSaveMsgPhase error");
            }
        }else{
            Logger2.warn("PhaseRecordItem", "record call count over node count");
        }
    }

    public void recordSendAck(){
        if(currentNode != null){
            // Send-ack may start only after the stay-queue phase.
            if(currentNode instanceof StayQueuePhase){
                advance();
            }else{
                Logger2.d("PhaseRecordItem", "recordSendAckPhase error");
            }
        }else{
            Logger2.warn("PhaseRecordItem", "record call count over node count");
        }
    }

    public void recordStayQueue(){
        if(currentNode != null){
            // Stay-queue may start only after the save phase.
            if(currentNode instanceof SaveMsgPhase){
                advance();
            }else{
                Logger2.d("PhaseRecordItem", "recordStayQueuePhase error");
            }
        }else{
            Logger2.warn("PhaseRecordItem", "record call count over node count");
        }
    }
}
