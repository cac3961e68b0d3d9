/*
 * Last phase, started by recordSendAck and closed by recordEnd. Keys: sendAckTime and
 * sendAckSleep.
 */
package app.phase;

public class SendAckPhase extends PhaseNode {
    public SendAckPhase() {
        phaseName = "SendAckPhase";
    }

    @Override
    protected String getCostKey() {
        return "sendAckTime";
    }

    @Override
    protected String getSleepKey() {
        return "sendAckSleep";
    }
}
