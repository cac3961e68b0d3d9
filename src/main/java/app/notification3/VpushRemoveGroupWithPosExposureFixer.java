/*
 * Compensates exposure when a notification group is swiped away. A map is eligible when the second
 * part of its in_loc is between 1 and a limit: 1 on Android 16, 2 on other versions. Its message
 * id must also be numeric and recorded in AdMonitor.exposeMap. After the base-class delay,
 * fixExpose skips any message that is no longer in the map. For each remaining one it writes type
 * 9 and fix scene 2 into the map, then reports a track event and a fix event.
 */
package app.notification3;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ad.model.AdMonitorMessage;
import ad.util.MessageIdentity;
import ad.memory.AdMonitor;

import app.notifytrack.TrackEventFactory;

import app.util2.CollectionUtils;
import app.util2.DeviceFlags;
import app.util2.Logger2;
import app.util2.NumberParser;

public class VpushRemoveGroupWithPosExposureFixer extends ExposureFixer {

    @Override
    protected int getScene() {
        return 2;
    }

    protected int getFixScene() {
        return 2;
    }

    /**
     * For example, with in_loc "1_2" the parsed value is 2. That is eligible on other versions (2
     * <= 2) but not on Android 16 (limit 1), and "1_0" is never eligible.
     */
    private boolean isEligible(Map<String,Object> notifyInfo) {
        if (CollectionUtils.isEmptyMap(notifyInfo)) {
            return false;
        }

        String inLoc = getString(notifyInfo, "in_loc", "");
        if (TextUtils.isEmpty(inLoc)) {
            return false;
        }
        Logger2.debug("VpushRemoveGroupWithPosExposureFixer","inLoc:" + inLoc);
        int fixedGroupNum = getRequiredScene();
        int groupNum = parseGroupIndex(inLoc);

        if (groupNum > 0 && groupNum <= fixedGroupNum) {
            MessageIdentity key = parseMessageKey(notifyInfo);
            if (key != null && key.isNumericMessageId()) {
                return AdMonitor.exposeMap.containsKey(key);
            }
        }
        return false;
    }

    private int getRequiredScene() {
        if (DeviceFlags.isAndroid16()) {
            return 1;
        }

        return 2;
    }

    /**
     * Despite the name, this returns the second underscore-separated part. It returns 0 when there
     * is no underscore, and 0 always fails the eligibility check.
     */
    private int parseGroupIndex(String inLoc) {
        if (TextUtils.isEmpty(inLoc)) {
            return 0;
        }

        String[] split = inLoc.split("_");
        if (split.length >= 2) {
            return NumberParser.parseInt(split[1]);
        }

        return 0;
    }

    @Override
    protected List<Map<String, Object>> filterNotifications(List<Map<String, Object>> notifyMapList) {
        if(CollectionUtils.isEmpty(notifyMapList)) {
            return null;
        }

        List<Map<String,Object>> result = new ArrayList<>();
        Logger2.debugValues("VpushRemoveGroupWithPosExposureFixer", "notifyMapList.size", notifyMapList.size());
        for (Map<String,Object> notifyInfo : notifyMapList) {
            if (isEligible(notifyInfo)){
                result.add(notifyInfo);
            }
        }

        return result;
    }

    @Override
    public void fixExpose(List<Map<String, Object>> targetList) {
        if(CollectionUtils.isEmpty(targetList)) {
            Logger2.info("VpushRemoveGroupWithPosExposureFixer", "not need to fix report expose");
            return;
        }

        int fixScene = getFixScene();
        for (Map<String,Object> notifyInfo : targetList) {
            MessageIdentity key = parseMessageKey(notifyInfo);
            // Recorded entries can be removed during the delay. Any message no longer in the map
            // is skipped, even though the log text calls it already exposed.
            if (!AdMonitor.exposeMap.containsKey(key)) {
                Logger2.infoValues("VpushRemoveGroupWithPosExposureFixer", "notify already exposed, skip, msgId= ", key.getMessageId());
                continue;
            }

            String inLoc = getString(notifyInfo, "in_loc", "");
            reportCompensation(notifyInfo,key,fixScene,inLoc);
        }
    }

    /**
     * Writes the tags into the map itself before the track event reads it. The URL is empty if the
     * record is missing.
     */
    private void reportCompensation(Map<String, Object> notifyInfo, MessageIdentity key, int fixScene, String inLoc) {
        notifyInfo.put("type", 9);
        notifyInfo.put("fix_scn", fixScene);

        AdMonitorMessage message = AdMonitor.exposeMap.get(key);
        String requestUrl = message != null ? message.getUrls() : "";
        String packageName =  getString(notifyInfo, "ap","");

        TrackEventFactory.getInstance().reportMessageTrack(9, notifyInfo);
        reportFixEvent(packageName,key.getMessageId(),key.getUserId(),requestUrl,fixScene);
        Logger2.infoValues("VpushRemoveGroupWithPosExposureFixer", "report expose compensation, msgId= ", key.getMessageId()," inLoc= ", inLoc);
    }

}
