/*
 * Declares one visit overload per tracking event type, so an implementation can handle each event
 * class separately. Java picks the overload from the argument's static type, so an event must be
 * passed as its own class to reach its method. The types include events from this package and four
 * local notification events from app.push.notify. Adding an event type means adding an overload
 * here and implementing it in every non-abstract implementation.
 */
package app.notifytrack;

import app.push.notify.LocalNotificationClearTrackEvent;
import app.push.notify.LocalNotificationClickTrackEvent;
import app.push.notify.LocalNotificationExposedTrackEvent;
import app.push.notify.LocalNotificationStyleTrackEvent;

public interface TrackEventVisitor {
    void visit(AppInfoEvent appInfoEvent);

    void visit(ClearReasonTrackEvent clearReasonTrackEvent);

    void visit(SwipeRemoveTrackEvent swipeRemoveTrackEvent);

    void visit(ClickResultTrackEvent clickResultTrackEvent);

    /**
     * The local notification events share this interface with the notifytrack events, though they
     * live in another package.
     */
    void visit(LocalNotificationClearTrackEvent localNotificationClearTrackEvent);

    void visit(CountEvent countEvent);

    void visit(MessagesEvent messagesEvent);

    void visit(NotificationButtonEvent notificationButtonEvent);

    void visit(NotificationCancelEvent notificationCancelEvent);

    void visit(NotificationChannelEvent notificationChannelEvent);

    void visit(NotifyShowTrackEvent notifyShowTrackEvent);

    void visit(NotificationClickTrackEvent notificationClickTrackEvent);

    void visit(NotificationExposeTrackEvent notificationExposeTrackEvent);

    void visit(NotificationIgnoreEvent notificationIgnoreEvent);

    void visit(LocalNotificationClickTrackEvent localNotificationClickTrackEvent);

    void visit(LocalNotificationStyleTrackEvent localNotificationStyleTrackEvent);

    void visit(NotificationShowEvent notificationShowEvent);

    void visit(OffTriggerEvent offTriggerEvent);

    void visit(PullDownEvent pullDownEvent);

    void visit(PullUpEvent pullUpEvent);

    void visit(PushSwitchEvent pushSwitchEvent);

    void visit(RemoveAllTrackEvent removeAllTrackEvent);

    void visit(SilentButtonEvent silentButtonEvent);

    void visit(LocalNotificationExposedTrackEvent localNotificationExposedTrackEvent);

    void visit(TrackEventBatch trackEventBatch);

    void visit(TriggerEvent triggerEvent);

    void visit(BatchBlockTrackEvent batchBlockTrackEvent);
}
