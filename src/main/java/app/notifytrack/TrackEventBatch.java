/*
 * Turns the notification records of a swiped-away group into clear-tracking handlers and reports
 * them together. Each record map is changed in place: type 5 and isFromGroup "true" are written
 * before it is classified, and the whole list is then passed to FixExposeManager. A record is
 * classified as a system message first, then as an original message, and otherwise as a swipe
 * removal, so the first match wins.
 */
package app.notifytrack;

import app.notification3.FixExposeManager;
import app.push.notify.LocalNotificationClearTrackEvent;
import app.util2.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one handler per notification in a removed group; report runs them in input order and
 * skips null entries.
 */
public class TrackEventBatch implements TrackHandler {

    private final List<TrackHandler> handlers = new ArrayList<>();

    public TrackEventBatch(List<Map<String, Object>> data) {
        for (Map<String, Object> data2 : data) {
            data2.put("type", 5);
            data2.put("isFromGroup", "true");
            if (isSystemMessage(data2)) {
                handlers.add(new LocalNotificationClearTrackEvent(data2));
            } else if (isOriginalMessage(data2)) {
                handlers.add(new OriginalClearTrackEvent(data2));
            } else {
                handlers.add(new SwipeRemoveTrackEvent(data2));
            }
        }
        FixExposeManager.getInstance().onNotificationSwipeRemoveGroup(data);
    }

    /**
     * A message_id of 0 or -1 marks a system message. The stored value must be a Long, because any
     * other type makes the cast throw out of the constructor.
     */
    private boolean isSystemMessage(Map<String, Object> data) {
        if (data.get("message_id") != null) {
            long messageId = (Long) data.get("message_id");
            if (messageId == 0 || messageId == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing key counts as false. A value that is not a Boolean is logged and also counts as
     * false.
     */
    private boolean isOriginalMessage(Map<String, Object> data) {
        if (data.get("is_originalmessage") != null) {
            try {
                boolean msg = (Boolean) data.get("is_originalmessage");
                return msg;
            } catch (Exception e) {
                Logger2.error("SwipeRemoveGroupNotificationTrackEvent", "get isOriginalMsg error " + e.getMessage());
            }
        }
        return false;
    }

    @Override
    public void report() {
        for (TrackHandler handler : handlers) {
            if (handler != null) {
                handler.report();
            }
        }
    }
}
