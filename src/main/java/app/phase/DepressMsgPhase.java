/*
 * Second phase of each chain, started by recordDepressMsg. It reports under depressMsgTime and
 * depressMsgSleep.
 */
package app.phase;

public class DepressMsgPhase extends PhaseNode {

    public DepressMsgPhase() {
        phaseName = "DepressMsgPhase";
    }

    @Override
    protected String getCostKey() {
        return "depressMsgTime";
    }

    @Override
    protected String getSleepKey() {
        return "depressMsgSleep";
    }
}
