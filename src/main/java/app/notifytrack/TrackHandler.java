package app.notifytrack;

/**
 * One notification track event, or a batch of them, that TrackEventFactory reports.
 */
public interface TrackHandler {

    void report();
}
