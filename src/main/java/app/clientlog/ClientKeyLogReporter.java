/*
 * Builds diagnostic trace payloads and passes them to upload helpers. report assembles one JSON
 * object from three parts: device identity strings, the strategy info from the rely provider, and
 * the day's network monitor records. It wraps that object in a type 2 trace keyed by the message
 * id, uploads it and only logs the result code. The other public methods log a debug line and then
 * forward their arguments to trace builders and uploaders, either directly or on the common thread
 * pool. Each call rereads its values from DependencyManager, and no fields hold state between
 * calls.
 */
package app.clientlog;

import android.os.Build;

import app.logging.ClientLogReportManager;
import app.logging.MsgTraceInfo;
import app.logging.UploadTraceManager;
import netmonitor2.NetMonitorItem;
import app.push.DependencyManager;
import app.result.ResultListener;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.ThreadPools;

import com.vivo.push.docking.MessageStore;
import com.vivo.push.restructure.PushCoreController;

import java.util.List;

import push.trace.TraceReportBuilder;
import push.trace.TraceUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientKeyLogReporter {
    /**
     * Each entry is a "label: value" string, so the result is a JSON array of strings rather than
     * an object. A null value shows up as the text "null" because of string concatenation.
     */
    private String buildClientInfo() {
        JSONArray info = new JSONArray();
        info.put("core sdk version: 6800");
        info.put("android version: " + Build.VERSION.SDK_INT);
        info.put("clientId: " + DependencyManager.getInstance().getSessionManager().getClientId());
        info.put("imei: " + DependencyManager.getInstance().getCoreSettings().getImei());
        info.put("openid: " + DependencyManager.getInstance().getPrefs().getLocalOpenid());
        info.put("vaid: " + DependencyManager.getInstance().getCoreSettings().getVaid());
        info.put("guid: " + DependencyManager.getInstance().getCoreSettings().getGuid());
        info.put("gaid: " + DependencyManager.getInstance().getCoreSettings().getGaid());
        return info.toString();
    }

    /**
     * Each stored monitor record becomes one element in its report form. A null or empty list
     * yields "[]".
     */
    private String buildLongLinkInfo() {
        JSONArray longLinkInfo = new JSONArray();
        List<NetMonitorItem> monitorItems = DependencyManager.getInstance().getEventStore().getDayRecordStore().getAll();
        if (!CollectionUtils.isEmpty(monitorItems)) {
            for (NetMonitorItem item : monitorItems) {
                longLinkInfo.put(item.toReport());
            }
        }
        return longLinkInfo.toString();
    }

    /**
     * Device info and the monitor list are stored as strings, so their JSON text ends up nested
     * inside string fields. If a put throws, the keys added before it are kept and the later ones
     * are missing.
     */
    private String buildClientLog() {
        JSONObject log = new JSONObject();
        try {
            log.put("deviceInfo", buildClientInfo());
            log.put("smartHb", DependencyManager.getInstance().getRelyProvider().getStrategyInfo());
            log.put("LongLinkMonitor", buildLongLinkInfo());
        } catch (JSONException e) {
            Logger2.logException("ClientKeyLog", e);
        }
        return log.toString();
    }

    /**
     * A null message skips the upload. Otherwise the log is built on the calling thread before the
     * upload starts.
     */
    public void report(MessageStore.StoredMessage message) {
        if (message == null) {
            return;
        }
        String log = buildClientLog();
        MsgTraceInfo traceInfo = new MsgTraceInfo.Builder()
                .setLog(log)
                .setClient(DependencyManager.getInstance().getSessionManager().getClientId())
                .setType(2)
                .setMsgId(message.getMessageId())
                .build();
        UploadTraceManager traceManager = UploadTraceManager.getInstance(PushCoreController.getInstance().getContext());
        traceManager.upload(traceInfo, new ResultListener() {
            @Override
            public void onResult(int result) {
                Logger2.debug("ClientKeyLog", "client log report : " + result);
            }
        });
    }
    /**
     * The heartbeat report runs on the common pool, not the caller's thread, with the three
     * arguments captured by the runnable.
     */
    public void postMonitorTask(final String msgId, final String nextTimeStamp, final int state) {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                ClientLogReportManager.getInstance().reportHeartbeatLog(msgId, nextTimeStamp, state);
            }
        });
    }

    public void uploadMonitorConfig(String config, String msgId) {
        Logger2.debug("ClientKeyLog", " uploadMonitorConfig  content=" + config + " msgId= " + msgId);
       new TraceReportBuilder().uploadMonitorConfig(config, msgId);
    }

    public void uploadMsgDispatchNode(String msg) {
        Logger2.debug("ClientKeyLog", " uploadMsgDispatchNode = " + msg);
        new TraceUploader().uploadDispatchResult(msg);
    }

    public void uploadMsgDispatchNodeByMsgId(String msgId, int userId) {
        Logger2.debug("ClientKeyLog", " uploadMsgDispatchNodeByMsgId msgId= " + msgId + " userId= " + userId);
        new TraceUploader().uploadDispatchResultById(msgId, userId);
    }
    public void uploadPayload(String content) {
        Logger2.debug("ClientKeyLog", " uploadPayload = " + content);
        new TraceUploader().uploadPayload(content);
    }
}
