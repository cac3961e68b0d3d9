/*
 * Fourth phase, started by recordStayQueue once SaveMsgPhase is current. Keys: stayQueueTime and
 * stayQueueSleep.
 */
package app.phase;

public class StayQueuePhase extends PhaseNode {
    public StayQueuePhase() {
        phaseName = "StayQueuePhase";
    }

    @Override
    protected String getCostKey() {
        return "stayQueueTime";
    }

    @Override
    protected String getSleepKey() {
        return "stayQueueSleep";
    }
}
