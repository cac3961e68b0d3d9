/*
 * Compensates exposure after a one-click clear-all. parseBundle turns the event's Bundle list into
 * notification maps. filterNotifications keeps only the maps whose id is numeric and already
 * recorded, and whose in_loc position "group_inside" lies within the current rule from
 * ExposureRuleManager. After the base-class delay, fixExpose checks each record again. For each
 * message still recorded, it tags the map and reports both a message track event of type 9 and a
 * fix event with fix scene 5.
 */
package app.notification3;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.model.AdMonitorMessage;
import ad.util.MessageIdentity;
import ad.memory.AdMonitor;

import app.notifytrack.TrackEventFactory;

import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.NumberParser;

/**
 * 用于处理vpush一键清理的消息
 */
public class VpushClearAllExposureFixer extends ExposureFixer {

    @Override
    protected int getScene() {
        // Scene code checked against the server switch. It is separate from the fix scene reported
        // in fix_scn.
        return 16;
    }

    protected int getFixScene() {
        return 5;
    }

    @Override
    protected List<Map<String,Object>> filterNotifications(List<Map<String,Object>> notifyMapList) {
        if (CollectionUtils.isEmpty(notifyMapList)){
            Logger2.debug("VpushClearAllExposureFixer", "notifyMapList isEmpty");
            return null;
        }
        Logger2.debugValues("VpushClearAllExposureFixer", "notifyMapList:", notifyMapList.size());

        int[] fixExposeRule = ExposureRuleManager.getInstance().getRule();
        // A null rule means the rule list did not hold exactly four entries, so the whole batch is
        // dropped.
        if (fixExposeRule == null || fixExposeRule.length < 2) {
            Logger2.info("VpushClearAllExposureFixer", "exposure rule is invalid");
            return null;
        }
        Logger2.debugValues("VpushClearAllExposureFixer", "exposureRule=", Arrays.toString(fixExposeRule));

        // For example, with the Android 16 default rule in portrait without merge, groupNum is 6
        // and insideNum is 1.
        int groupNum = fixExposeRule[0];
        int insideNum = fixExposeRule[1];

        return filterByLocation(notifyMapList,groupNum,insideNum);
    }

    private List<Map<String,Object>> filterByLocation(List<Map<String, Object>> notifyMapList, int groupNum, int insideNum) {
        List<Map<String,Object>> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(notifyMapList)){
            return result;
        }
        for (Map<String, Object> notifyInfo : notifyMapList){
            if (CollectionUtils.isEmptyMap(notifyInfo)) {
                continue;
            }
            MessageIdentity key = parseMessageKey(notifyInfo);
            // Skips maps whose message id is not numeric, and only recorded messages go on to the
            // position check.
            if (key == null || !key.isNumericMessageId()) {
                continue;
            }
            if (!isRecorded(key)) {
                continue;
            }
            String inLoc = getString(notifyInfo, "in_loc","");
            if (TextUtils.isEmpty(inLoc)) {
                Logger2.infoValues("VpushClearAllExposureFixer", "notify has no location, msgId= ", key.getMessageId());
                continue;
            }
            if (isInLocationRange(inLoc,groupNum,insideNum)){
                Logger2.infoValues("VpushClearAllExposureFixer", "found notify need expose compensation, msgId= ", key.getMessageId()," inLoc= ",inLoc);
                result.add(notifyInfo);
            }
        }
        return result;
    }

    /**
     * in_loc must hold an underscore. The group must be from 1 to groupNum and the inside index
     * from 0 to insideNum. With the rule {6, 1}, "3_1" passes, while "0_0", "7_0" and "3_2" fail.
     * "2_1_5" is judged on 2 and 1 only, and "3" fails.
     */
    private boolean isInLocationRange(String inLoc, int groupNum, int insideNum) {
        if (TextUtils.isEmpty(inLoc)) {
            return false;
        }

        if (inLoc.contains("_")) {
            String[] split = inLoc.split("_");
            if (split.length >= 2) {
                try {
                    int group = NumberParser.parseInt(split[0]);
                    int inside = NumberParser.parseInt(split[1]);
                    boolean groupSatisfied = group > 0 && group <= groupNum;
                    boolean insideSatisfied =  inside >= 0 && inside <= insideNum;
                    return groupSatisfied && insideSatisfied;
                } catch (NumberFormatException e) {
                    Logger2.error("VpushClearAllExposureFixer", "parse group inside position error, inLoc= " + inLoc, e);
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Reads the "arr" list of Bundles and renames their keys to the map keys the fixers read.
     * pushId becomes message_id as a Long (-1 if absent), so getString later gives its decimal
     * text. sysUserId defaults to -1, which parseMessageKey keeps as -1 rather than switching to
     * the current user. package becomes ap, the package name sent with the fix event.
     */
    public static List<Map<String,Object>> parseBundle(Bundle params) {
        List<Map<String,Object>> resultList = new ArrayList<>();
        if (params == null) {
            return resultList;
        }
        ArrayList<Bundle> dataList = params.getParcelableArrayList("arr");
        if (CollectionUtils.isEmpty(dataList)) {
            Logger2.debug("VpushClearAllExposureFixer", "parseBundle dataList is empty");
            return resultList;
        }
        for (Bundle data : dataList) {
            // Null entries in the list are skipped, so the result may be shorter than the Bundle
            // list.
            if (data == null) {
                continue;
            }
            Map<String,Object> vpush = new HashMap<>();
            vpush.put("message_id",data.getLong("pushId", -1L));
            vpush.put("sd",data.getLong("show_duration"));
            vpush.put("ing",data.getBoolean("in_group"));
            vpush.put("sysUserId",data.getInt("sysUserId", -1));
            vpush.put("in_loc",data.getString("in_loc"));
            vpush.put("is_smart",data.getInt("is_smart", -1));
            vpush.put("clear_type",data.getInt("clear_type", -1));
            vpush.put("default_expandstatus",data.getInt("default_expandstatus", -1));
            vpush.put("expand_status",data.getInt("expand_status", -1));
            vpush.put("scn",data.getInt("scene", -1));
            vpush.put("ap",data.getString("package"));
            resultList.add(vpush);
        }
        Logger2.debugValues("VpushClearAllExposureFixer", "parseBundle resultList.size=", resultList.size());
        return resultList;
    }

    @Override
    public void fixExpose(List<Map<String, Object>> targetList) {
        int fixScene = getFixScene();
        if(CollectionUtils.isEmpty(targetList)) {
            Logger2.info("VpushClearAllExposureFixer", "no find the targetList to fix expose");
            return;
        }
        Logger2.debugValues("VpushClearAllExposureFixer", "onDelayTaskCall:", targetList.size());
        for (Map<String, Object> notifyInfo : targetList){
            // The record can disappear during the scheduled delay, so each message is checked
            // again here.
            MessageIdentity key = parseMessageKey(notifyInfo);
            if (!isRecorded(key)) {
                continue;
            }
            reportCompensation(notifyInfo,key,fixScene);
        }
    }

    private void reportCompensation(Map<String, Object> notifyInfo, MessageIdentity key, int fixScene) {
        // Writes type and fix_scn into the caller's map itself, because the track event is built
        // from that same map.
        notifyInfo.put("type", 9);
        notifyInfo.put("fix_scn", fixScene);

        AdMonitorMessage message = AdMonitor.exposeMap.get(key);
        // If the record vanished between the checks, the fix event is still sent with an empty
        // request URL.
        String requestUrl = message != null ? message.getUrls() : "";
        String packageName =  getString(notifyInfo, "ap","");

        TrackEventFactory.getInstance().reportMessageTrack(9, notifyInfo);
        reportFixEvent(packageName,key.getMessageId(),key.getUserId(),requestUrl,fixScene);
        Logger2.infoValues("VpushClearAllExposureFixer", "report expose compensation, msgId= ", key.getMessageId());
    }
}
