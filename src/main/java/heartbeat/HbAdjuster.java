package heartbeat;

/**
 * Told how much of the last heartbeat gap was fake online time and how far the clock drifted.
 */
public interface HbAdjuster {
    void addFakeOnlineTime(long fakeOnlineTime, long clockAlignmentTime);
}
