/*
 * Compensates exposure when a single notification is clicked. The filter accepts a list of exactly
 * one map whose message id is numeric and recorded in AdMonitor.exposeMap. After the delay,
 * fixExpose runs the same filter again. If the message still passes, it writes type 9 and fix
 * scene 4 into the map, then reports a type 9 track event and a fix event.
 */
package app.notification3;

import java.util.List;
import java.util.Map;

import ad.model.AdMonitorMessage;
import ad.util.MessageIdentity;
import ad.memory.AdMonitor;

import app.notifytrack.TrackEventFactory;

import app.util2.CollectionUtils;
import app.util2.Logger2;

/**
 * 点击事件补曝光
 */
public class VpushClickExposureFixer extends ExposureFixer {

    protected int getFixScene() {
        return 4;
    }

    @Override
    protected int getScene() {
        return 8;
    }

    @Override
    protected List<Map<String,Object>> filterNotifications(List<Map<String,Object>> notifyMapList) {
        // Any list that is not exactly one element, null included, is rejected, because later
        // steps read only index 0.
        if (notifyMapList == null || notifyMapList.size() != 1){
            return null;
        }
        MessageIdentity key = parseMessageKey(notifyMapList.get(0));
        if (key == null || !key.isNumericMessageId()){
            return null;
        }
        if (!isRecorded(key)){
            return null;
        }
        return notifyMapList;
    }

    @Override
    public void fixExpose(List<Map<String, Object>> targetList) {
        // Filtering again catches a message whose record was removed during the delay.
        targetList = filterNotifications(targetList);
        if(CollectionUtils.isEmpty(targetList)) {
            Logger2.info("VpushClickExposureFixer", "not need to fix report expose");
            return;
        }

        int fixScene = getFixScene();
        Map<String,Object> eventMap = targetList.get(0);
        eventMap.put("type", 9);
        eventMap.put("fix_scn", fixScene);

        MessageIdentity key = parseMessageKey(eventMap);
        AdMonitorMessage message = AdMonitor.exposeMap.get(key);
        // The record can still be gone at this point, and then an empty URL is reported.
        String requestUrl = message != null ? message.getUrls() : "";
        String packageName =  getString(eventMap, "ap","");

        TrackEventFactory.getInstance().reportMessageTrack(9,eventMap);
        reportFixEvent(packageName,key.getMessageId(),key.getUserId(),requestUrl,fixScene);
    }
}
