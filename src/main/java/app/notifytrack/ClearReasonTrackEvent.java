/*
 * Reports why a notification was cleared. Construction parses the input through the base class,
 * records whether the cached message supports rich display and captures the current task path,
 * then clears the message in DispatchManager. report repeats the base report steps on a timer
 * after a delay taken from the server config, so the exposure and no-clear checks in fillParams
 * read the message cache as it stands when the delay ends.
 */
package app.notifytrack;

import com.vivo.push.docking.MessageStore;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import app.util2.Logger2;
import app.util2.NumberParser;
import app.timer.TimerManager;
import app.report.ReporterCenter;
import app.push.DependencyManager;
import app.message.ReportMsg;
import app.message.ReportMsgFactory;
import dispatch.DispatchManager;
import island.live.CatalogController;

import java.util.HashMap;
import java.util.Map;

public class ClearReasonTrackEvent extends BaseMessageTrackEvent {
    private static final String TAG = "VpushNotificationClearReasonTrackEvent";
    private String dtp;
    private String clearReason;
    private String state;
    private String monitorSource;
    private String specialVLocal;
    private String traceId;
    private boolean isLive;
    private String exposedStatus;

    public ClearReasonTrackEvent(Map<String, Object> params) {
        // Event ids 12 and -1 go to the base, which uses them only in log output.
        super(12, -1, params);
        // messageId and sysUserId are already filled here because the base constructor parsed the
        // input.
        DispatchManager.getInstance().clearMessage(messageId, NumberParser.parseInt(sysUserId));
    }

    private String getExposedStatus(MessageStore.StoredMessage message) {
        // Read messages give "1", unread ones "0", and a message missing from the cache "2".
        if (message != null) {
            Logger2.info(TAG, "addBusinessParams messageId: " + messageId + " mSysUserId= " + sysUserId
                    + " isLiveNotification= " + message.isRead());

            return message.isRead() ? "1" : "0";
        } else {
            return "2";
        }
    }

    @Override
    public void report() {
        // The delayed task repeats the base report sequence; getCheckResult is evaluated when the
        // timer fires, not when report is called.
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override
            public void run() {
                int result = getCheckResult();
                if (result != 0) {
                    Logger2.info(TAG, "result:" + result);
                    return;
                }
                Map<String, String> resultMap = buildParams();
                fillParams(resultMap);
                logBeforeReport(resultMap);
                ReportMsg msg = buildEvent(HashMap.class.cast(resultMap));
                ReporterCenter.getInstance().report(msg);
                onReported(resultMap);
            }
        }, DependencyManager.getInstance().getServerConfig().getMsgClearReasonReportDelayTime());
    }

    @Override
    protected void fillParams(Map<String, String> map) {
        putIfNotEmpty(map, "ap", appPackage);
        putIfNotEmpty(map, "dtp", dtp);
        putIfNotEmpty(map, "clear_reason", clearReason);
        putIfNotEmpty(map, "s", state);
        putIfNotEmpty(map, "monitorSource", monitorSource);
        putIfNotEmpty(map, "specialVLocal", specialVLocal);
        if (DependencyManager.getInstance().getConnectionManager().isMessageRecycled(messageId)) {
            putIfNotEmpty(map, "cancel_scene", "1");
        }
        MessageStore.StoredMessage messageStoredMessage = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache()
                .getMessage(messageId, NumberParser.parseInt(sysUserId));
        exposedStatus = getExposedStatus(messageStoredMessage);
        putIfNotEmpty(map, "isExposed", exposedStatus);
        // noClearTime is in seconds and timestamps in milliseconds: with noClearTime 30 and a
        // message stored 10 s ago, 10000 < 30000, so isInNoClearTime is "true"; without a cached
        // message, or with noClearTime 0, neither key is sent.
        if (messageStoredMessage != null && messageStoredMessage.getNoClearTime() > 0) {
            putIfNotEmpty(map, "noClearTime",
                    String.valueOf(messageStoredMessage.getNoClearTime()));
            if (System.currentTimeMillis() - messageStoredMessage.getTimeStamp() <
                    (messageStoredMessage.getNoClearTime() * 1000L)) {
                putIfNotEmpty(map, "isInNoClearTime", "true");
            }
        }
        // cmsr=1 is added when isReplaceCatalogMessage accepts the cached message, which may be
        // null here.
        if (CatalogController.getInstance(DependencyManager.getInstance().getPrefs())
                .isReplaceCatalogMessage(messageStoredMessage)) {
            putIfNotEmpty(map, "cmsr", "1");
        }
        Logger2.log(TAG, "resultMap=", map);
        putIfNotEmpty(map, "traceId", traceId);
    }

    @Override
    protected boolean hasTypeField() {
        // true keeps the common "type" out of the map, and fillParams adds none, so this event
        // never carries a type.
        return true;
    }

    @Override
    protected ReportMsg buildEvent(HashMap<String, String> map) {
        // isLive was fixed in parseParams at construction, so the event code and flag follow the
        // rich-support state at that time even though sending is delayed.
        if(isLive){
            return ReportMsgFactory.createEvent("00464|050", map,true);
        }else{
            return ReportMsgFactory.createEvent("00194|050", map,false);
        }
    }

    @Override
    protected void parseParams(Map<String, Object> params) {
        appPackage = getStringParam(params, "ap");
        dtp = getStringParam(params, "dtp");
        clearReason = getStringParam(params, "clear_reason");
        state = getStringParam(params, "s");
        monitorSource = getStringParam(params, "monitorSource");
        specialVLocal = getStringParam(params, "specialVLocal");
        MessageStore.StoredMessage messageStoredMessage = MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).getMessageCache()
                .getMessage(messageId, NumberParser.parseInt(sysUserId));
        // A message missing from the cache counts as not live.
        isLive = messageStoredMessage == null ? false : messageStoredMessage.isSupportRich();
        traceId = DependencyManager.getInstance().getTaskScheduler().getPath();
    }
}
