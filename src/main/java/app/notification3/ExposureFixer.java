/*
 * Abstract base for exposure compensation: a subclass gives a scene code and a filter, and tryFix
 * runs the shared flow. That flow checks the server switch for the scene, filters the incoming
 * notification maps, and schedules fixExpose on the handler timer after a server-configured delay.
 * Subclasses use parseMessageKey and isRecorded to match a notification map against the entries in
 * AdMonitor.exposeMap. They use reportFixEvent to send the compensation record through
 * ReporterCenter. Because fixExpose runs later than the filter, subclasses check again whether a
 * message is still recorded before reporting it.
 */
package app.notification3;

import com.vivo.push.PushInterfaceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.util.MessageIdentity;

import app.message.OfflineMessage;

import ad.memory.AdMonitor;

import app.push.DependencyManager;
import app.report.ReporterCenter;
import app.timer.TimerManager;

import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.NumberParser;

/**
 * vpush方式曝光补偿处理器
 *
 */
public abstract class ExposureFixer {

    protected abstract int getScene();

    protected abstract List<Map<String,Object>> filterNotifications(List<Map<String,Object>> notifyMapList);

    /**
     * Returns null only for a null or empty map. A missing message_id becomes an empty id, not
     * null.
     */
    protected MessageIdentity parseMessageKey(Map<String, Object> notifyInfo) {
        if (CollectionUtils.isEmptyMap(notifyInfo)) {
            return null;
        }

        String msgId = getString(notifyInfo,"message_id","");
        int currentUserId = PushInterfaceManager.getInstance().getMyUserId();
        // The current user id is both the default text and the parse fallback. A missing key
        // therefore gives the current user. A present value such as -1 is parsed and kept as -1.
        int sysUserId = NumberParser.parseIntOr(getString(notifyInfo,"sysUserId",String.valueOf(currentUserId)),currentUserId);

        return new MessageIdentity(msgId,sysUserId);
    }

    /**
     * Uses toString, so non-string values such as Long ids come back as their decimal text. Only a
     * missing key or a null value yields the default.
     */
    protected String getString(Map<String, Object> notifyInfo, String propertyName, String defaultValue) {
        Object obj = notifyInfo.get(propertyName);
        if (obj != null) {
            return obj.toString();
        }
        return defaultValue;
    }

    public boolean isSwitchOn() {
        // The server fix-expose switch is checked for this subclass's scene code, so each fixer
        // can be turned on or off on its own.
        return CollectionUtils.isSwitchEnabled(DependencyManager.getInstance().getServerConfig().getFixExposeSwitch(),getScene());
    }

    /**
     * 判断消息是否在曝光记录中
     */
    protected boolean isRecorded(MessageIdentity key) {
        return AdMonitor.exposeMap.containsKey(key);
    }

    protected void tryFix(List<Map<String, Object>> notifyMapList) {
        if (!isSwitchOn()) {
            return;
        }

        // A null or empty result from the subclass filter ends the flow here, and nothing is
        // scheduled.
        List<Map<String, Object>> needFixExposeNotifies =  filterNotifications(notifyMapList);
        if (CollectionUtils.isEmpty(needFixExposeNotifies)) {
            Logger2.debugValues("BaseVpushExposureFixer", "not need to fix expose:", getScene());
            return;
        }

        scheduleFix(needFixExposeNotifies);
    }

    public abstract void fixExpose(List<Map<String, Object>> targetList);

    /**
     * Builds a flat string map with the keys ap, message_id, userid, request_url and fix_scn. It
     * wraps that map in an OfflineMessage under a fixed event id.
     */
    public void reportFixEvent(String packageName, String msgId, int userId, String reqUrl, int fixScn) {
        Logger2.infoValues("BaseVpushExposureFixer", " reportFixExposeEvent pkg= ", packageName, " msgId= ", msgId, " userId= ", userId, " requestUrl= ", reqUrl, " fixScn= ", fixScn);
        HashMap<String, String> messageHashMap = new HashMap<>();
        messageHashMap.put("ap", packageName);
        messageHashMap.put("message_id", msgId);
        messageHashMap.put("userid", String.valueOf(userId));
        messageHashMap.put("request_url", reqUrl);
        messageHashMap.put("fix_scn", String.valueOf(fixScn));

        OfflineMessage message = new OfflineMessage("00740|050",messageHashMap);
        ReporterCenter.getInstance().report(message);
    }

    /**
     * 延迟补偿曝光
     */
    private void scheduleFix(final List<Map<String,Object>> notifies) {
        Logger2.debugValues("BaseVpushExposureFixer", "startDelayTask:", notifies.size());
        // The delay comes from server config at each call, so config changes take effect on the
        // next scheduled fix.
        int delayTime = DependencyManager.getInstance().getServerConfig().getFixExposeReportDelayTime();
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override
            public void run() {
                // Gets the same list and map objects the filter returned, and subclasses write
                // extra keys into those maps.
                fixExpose(notifies);
            }
        }, delayTime);
    }
}
