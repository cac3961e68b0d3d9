package app.silence;

/**
 * A channel importance change the engine made, as stored by ChannelSilencePreferenceStore in the
 * form "old_new_type_millis".
 */
public class SilenceRecord {
    private final int oldImportance;
    private final int newImportance;
    private final int changeType;
    private final long time;

    public SilenceRecord(int oldImportance, int newImportance, int changeType, long time) {
        this.oldImportance = oldImportance;
        this.newImportance = newImportance;
        this.changeType = changeType;
        this.time = time;
    }

    public int getOldImportance() {
        return oldImportance;
    }

    /**
     * True when the channel is now at the importance this change set.
     */
    public boolean matchesImportance(int importance) {
        return newImportance == importance;
    }

    public boolean isValid() {
        return time > 0;
    }

    @Override
    public String toString() {
        return oldImportance + "_" + newImportance + "_" + changeType + "_" + time;
    }
}
