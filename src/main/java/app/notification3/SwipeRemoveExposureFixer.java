/*
 * Fixes exposure reporting when the user swipes away a notification, reporting only when exactly
 * one notification was running and its message still has exposure data. filterNotifications makes
 * that decision, and fixExpose tags the notification's map, sends a type 9 track event and a fix
 * event through inherited helpers.
 */
package app.notification3;

import java.util.List;
import java.util.Map;

import ad.memory.AdMonitor;
import ad.model.AdMonitorMessage;
import ad.util.MessageIdentity;
import app.notifytrack.TrackEventFactory;
import app.util2.CollectionUtils;
import app.util2.Logger2;

/**
 * Scene values for both getScene and getReportScene are 1, and a subclass can override
 * getReportScene to change only the reported scene.
 */
public class SwipeRemoveExposureFixer extends ExposureFixer {

    private static final String TAG = "VpushSwipeRemoveSingleExposureFixer";

    @Override
    protected int getScene() {
        return 1; // 滑动删除场景
    }

    @Override
    protected List<Map<String, Object>> filterNotifications(List<Map<String, Object>> runningNotifications) {
        // Null, empty or multi-notification lists all return null, so a swipe that clears several
        // notifications is never fixed here.
        if (runningNotifications == null || runningNotifications.size() != 1) {
            return null;
        }
        Map<String, Object> m = runningNotifications.get(0);
        MessageIdentity messageIdentity = parseMessageKey(m);
        // The whole input list is returned unchanged when its one entry is numeric and present in
        // the exposure map.
        if (messageIdentity != null
                && messageIdentity.isNumericMessageId()
                && AdMonitor.exposeMap.containsKey(messageIdentity)) {
            return runningNotifications;
        }

        return null;
    }

    @Override
    public void fixExpose(List<Map<String, Object>> runningNotifications) {
        // Calls the possibly overridden filterNotifications and skips everything when it yields
        // null or empty.
        List<Map<String, Object>> filterNotifications = filterNotifications(runningNotifications);
        if (CollectionUtils.isEmpty(filterNotifications)) {
            Logger2.info(TAG, "not need to fix report expose");
            return;
        }
        int fixScnType = getReportScene();
        Map<String, Object> m = filterNotifications.get(0);
        // These puts change the caller's map in place before it is sent as the track payload.
        m.put("type", 9);
        m.put("fix_scn", fixScnType);
        MessageIdentity messageIdentity = parseMessageKey(m);
        String expUrl = "";
        AdMonitorMessage adMessage = AdMonitor.exposeMap.get(messageIdentity);
        if(adMessage != null){
            expUrl = adMessage.getUrls();
        }
        String pkg = getString(m, "ap", "");

        TrackEventFactory.getInstance().reportMessageTrack(9, m);

        // messageIdentity is non-null here because the filter already required it to parse and be
        // in the exposure map.
        reportFixEvent(pkg, messageIdentity.getMessageId(), messageIdentity.getUserId(), expUrl, fixScnType);
    }

    /**
     * The value is written as fix_scn in the track map and passed as the scene to reportFixEvent.
     */
    protected int getReportScene() {
        return 1;
    }
}
