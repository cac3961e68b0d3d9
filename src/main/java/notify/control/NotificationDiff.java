/*
 * Holds a current and a previous list of status-bar notifications so callers can compare the two
 * snapshots. Both lists are stored as given.
 */
package notify.control;

import android.service.notification.StatusBarNotification;

import java.util.List;

import app.util2.CollectionUtils;

public class NotificationDiff {

    private List<StatusBarNotification> current;
    private List<StatusBarNotification> previous;

    public NotificationDiff(List<StatusBarNotification> current,
            List<StatusBarNotification> previous) {
        this.current = current;
        this.previous = previous;
    }

    public List<StatusBarNotification> getPrevious() {
        return previous;
    }

    public List<StatusBarNotification> getCurrent() {
        return current;
    }

    public boolean isCleared() {
        // True only when previous has no entries and current has at least one, each judged by
        // CollectionUtils.isEmpty. Two empty lists give false.
        return CollectionUtils.isEmpty(previous) && !CollectionUtils.isEmpty(current);
    }
}
