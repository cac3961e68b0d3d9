/*
 * Singleton that turns notification events into calls on five fixers, one per event kind: click,
 * single swipe, group swipe, framework removal and clear-all. Each fixer is created once in the
 * constructor and reused for every event. Events about one notification are wrapped in a
 * one-element list, because tryFix takes a list. Clear-all data arrives as a Bundle and is
 * converted to maps first. Framework removals are forwarded only for one removal reason, and they
 * go to a different entry point than tryFix.
 */
package app.notification3;

import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.Logger2;

public class FixExposeManager {
    private VpushClickExposureFixer clickFixer;
    private SwipeRemoveExposureFixer swipeSingleFixer;
    private VpushRemoveGroupWithPosExposureFixer swipeGroupFixer;
    private GroupExposureFixer frameworkRemoveFixer;
    private VpushClearAllExposureFixer clearAllFixer;

    private static class FixExposeManagerHolder {
        private static final FixExposeManager instance = new FixExposeManager();
    }

    public static FixExposeManager getInstance() {
        return FixExposeManagerHolder.instance;
    }

    private FixExposeManager() {
        clickFixer = new VpushClickExposureFixer();
        swipeSingleFixer = new SwipeRemoveExposureFixer();
        swipeGroupFixer = new VpushRemoveGroupWithPosExposureFixer();
        frameworkRemoveFixer = new GroupExposureFixer();
        clearAllFixer = new VpushClearAllExposureFixer();
    }

    public void onNotificationClicked(final Map<String, Object> notifyInfo) {
        // The click fixer's filter accepts only a list of exactly one map, which this wrapping
        // always gives.
        List<Map<String, Object>> notifyMapList = new ArrayList<>();
        notifyMapList.add(notifyInfo);
        clickFixer.tryFix(notifyMapList);
    }

    public void onNotificationSwipeRemoveGroup(final List<Map<String, Object>> notifyList) {
        Logger2.debug("FixExposeManager", "onNotificationSwipeRemoveGroup");
        swipeGroupFixer.tryFix(notifyList);
    }

    public void onNotificationSwipeRemoveSingle(final Map<String, Object> notifyInfo) {
        Logger2.debug("FixExposeManager", "onNotificationSwipeRemoveSingle");
        List<Map<String, Object>> notifyMapList = new ArrayList<>();
        notifyMapList.add(notifyInfo);
        swipeSingleFixer.tryFix(notifyMapList);
    }

    public void onNotificationRemoveByFramework(StatusBarNotification sbn, int userId, long msgId, int reason) {
        Logger2.debugValues("FixExposeManager", "onNotificationRemoveByFramework:", "pushId:", msgId, "userId:", userId, "reason:", reason, "notifyId:", sbn.getId());
        // Only group-summary cancellations are passed on, and every other removal reason is logged
        // and dropped. This path calls onNotificationPosted directly and does not go through
        // tryFix.
        if (reason == NotificationListenerService.REASON_GROUP_SUMMARY_CANCELED) {
            frameworkRemoveFixer.onNotificationPosted(sbn, msgId, userId);
        }
    }

    public void onNotificationClearAll(Bundle params) {
        Logger2.debug("FixExposeManager", "onNotificationClearAll");
        // A null or empty Bundle becomes an empty list. The filter then returns null, so nothing
        // is scheduled. The switch check runs before any of this.
        clearAllFixer.tryFix(VpushClearAllExposureFixer.parseBundle(params));
    }
}
