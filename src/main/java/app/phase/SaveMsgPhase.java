/*
 * Third phase, started by recordSave after DepressMsgPhase. Keys: saveMsgTime and saveMsgSleep.
 */
package app.phase;

public class SaveMsgPhase extends PhaseNode {
    public SaveMsgPhase() {
        phaseName = "SaveMsgPhase";
    }

    @Override
    protected String getCostKey() {
        return "saveMsgTime";
    }

    @Override
    protected String getSleepKey() {
        return "saveMsgSleep";
    }
}
