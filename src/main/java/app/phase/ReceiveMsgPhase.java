/*
 * Head phase of every chain, started by recordStart. It reports under receiveMsgTime and
 * receiveMsgSleep.
 */
package app.phase;

/**
 * 链表头节点
 */
public class ReceiveMsgPhase extends PhaseNode {

    public ReceiveMsgPhase() {
        phaseName = "ReceiveMsgPhase";
    }

    @Override
    protected String getCostKey() {
        return "receiveMsgTime";
    }

    @Override
    protected String getSleepKey() {
        return "receiveMsgSleep";
    }
}
