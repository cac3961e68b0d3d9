/*
 * Base for monitors that turn collected values into SingleEvent records stored per day. report()
 * gathers common params (client id, network type, an SDK marker and ReportMsgFactory's extras),
 * lets the subclass add values or cancel through fillExtras, and builds an event whose dedup key
 * comes from buildKey. The event is stored under today's yyyyMMdd bucket, grouped by event id.
 * Most events then start a MonitorIndex upload, while CrashMonitor's event id goes to a freshly
 * built MonitorStore and no upload is started. markDone later removes or flags a day's records for
 * one event id.
 */
package app.monitor2;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.analytics.core.event.Event;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.monitor.MonitorIndex;
import app.monitor.MonitorRecord;
import app.monitor.MonitorStore;
import app.monitor.MonitorUtils;
import app.push.DependencyManager;
import app.message.ReportMsgFactory;
import app.register.RegisterController;
import app.util2.DateUtils2;
import app.util2.Logger2;
import app.util2.NetUtils;

/**
 * 监控项基类
 */
public abstract class BaseMonitor {
    protected Context context;
    /**
     * Reused across reports. fillCommonParams writes into this same map and never clears it, so
     * keys from an earlier report, including subclass extras written in place, stay until they are
     * overwritten.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public BaseMonitor(Context context) {
        this.context = context;
    }

    /**
     * 填充公共参数
     */
    private Map<String, String> fillCommonParams() {
        // The client id is added only when a session manager exists and returns a non-empty id.
        RegisterController sessionManager = DependencyManager.getInstance().getSessionManager();
        String clientId = "";
        if (sessionManager != null) {
            clientId = sessionManager.getClientId();
        }
        if (!TextUtils.isEmpty(clientId)) {
            params.put("clientId", clientId);
        }
        String netType = NetUtils.getNetworkTypeName(context);
        // A null network type name is stored as "noNet"; several subclasses' fillExtras check for
        // this value and skip reporting.
        params.put("nt_type", (netType == null) ? "noNet" : netType);

        // sdk version
        params.put("p_sdk", "4.44.0.0");
        ReportMsgFactory.addCommonParams(PushCoreController.getInstance().getContext(), params);
        return params;
    }

    /**
     * 保存事件
     */
    private void saveEvent(MonitorRecord monitorRecord, MonitorStore store) {
        // Events with no params map, or an empty one, are not stored.
        if (store == null) {
            return;
        }
        if ((monitorRecord.event == null) || (monitorRecord.event.getParams() == null)) {
            return;
        }
        if (monitorRecord.event.getParams().isEmpty()) {
            return;
        }
        // Records are bucketed per day. The whole day's map is loaded, edited and written back in
        // one call.
        String yearMonthDay = DateUtils2.getCurrentDate("yyyyMMdd");
        Map<String, List<MonitorRecord>> records = store.loadRecords(yearMonthDay);
        if (records == null) {
            records = new HashMap<>();
        }
        String eventId = getEventId();
        if (records.containsKey(eventId)) {
            List<MonitorRecord> monitors = records.get(eventId);
            if (monitors == null) {
                monitors = new ArrayList<MonitorRecord>();
            }
            // Once this event id's stored list reaches MonitorStore's threshold, the new record is
            // dropped, even one that would only overwrite an existing key.
            if (MonitorStore.reachedThreshold(monitors.size())) {
                Logger2.d("MonitorIndex", "out of max num");
                return;
            }
            // Dedup by key: the first stored record whose key equals the new one gets its event
            // replaced instead of a new entry being added. Records with null keys are skipped, and
            // reaching a record with an empty key ends the search so the new record is appended.
            // For example, stored keys ["a","b"] with new key "b" overwrite the second record,
            // while ["","b"] append.
            boolean isFilter = false;
            for (MonitorRecord monitor : monitors) {
                if (monitor.key == null) {
                    continue;
                }
                // 遇到空关键字时直接追加新记录
                if (monitor.key.isEmpty()) {
                    break;
                }
                if (monitor.key.equals(monitorRecord.key)) {
                    isFilter = true;
                    //覆盖
                    monitor.event = monitorRecord.event;
                    break;
                }
            }
            if (!isFilter) {
                monitors.add(monitorRecord);
            }
        } else {
            List<MonitorRecord> monitors = new ArrayList<MonitorRecord>();
            monitors.add(monitorRecord);
            records.put(eventId, monitors);
        }

        store.saveRecords(yearMonthDay, records);
    }

    /**
     * 更新标记
     */
    public void markDone(String eventId, boolean isDone) {
        // Works on MonitorIndex's store and today's bucket only, so records saved on earlier days
        // are not touched.
        MonitorStore store = MonitorIndex.getInstance().getStore();
        if (store == null) {
            return;
        }
        String yearMonthDay = DateUtils2.getCurrentDate("yyyyMMdd");
        Map<String, List<MonitorRecord>> records = store.loadRecords(yearMonthDay);
        if (records == null) {
            return;
        }
        if (!records.containsKey(eventId)) {
            return;
        }
        // When isDone is true, all of today's records for the event id are removed. When it is
        // false, only the first stored record gets is_done=1; its SingleEvent is rebuilt with the
        // same id, start time and duration when the id is non-empty.
        if (isDone) {
            records.remove(eventId);
        } else {
            List<MonitorRecord> monitors = records.get(eventId);
            if ((monitors == null) || monitors.isEmpty()) {
                return;
            }
            MonitorRecord monitor = monitors.get(0);
            if (monitor == null) {
                return;
            }
            Event singleEvent = monitor.event;
            if ((singleEvent == null) || (singleEvent.getParams() == null)) {
                return;
            }
            Map<String, String> eventParams = monitor.event.getParams();
            eventParams.put("is_done", "1");
            if (!TextUtils.isEmpty(monitor.event.getEventId())) {
                monitor.event = new SingleEvent(monitor.event.getEventId(), monitor.event.getStartTime(),
                    monitor.event.getDuration(), eventParams);
            }
        }
        store.saveRecords(yearMonthDay, records);
    }

    /**
     * 关键字的名字归一化
     */
    public String buildKey(Map<String, String> params) {
        // The default key is empty. Since saveEvent stops its dedup search at an empty stored key,
        // a monitor that does not override this has every report appended until the threshold is
        // reached.
        return "";
    }

    /**
     * 开始上报事件
     */
    public final void report() {
        MonitorRecord monitorRecord = new MonitorRecord();
        // Wall-clock milliseconds as a string become the event start time; the duration is always
        // passed as "0".
        String startTime = String.valueOf(System.currentTimeMillis());
        Map<String, String> params = fillCommonParams();
        params = fillExtras(params);
        // If fillExtras returns null or an empty map, the report is cancelled; subclasses return
        // null this way when offline.
        if ((null == params) || params.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(getEventId())) {
            return;
        }
        final SingleEvent event = new SingleEvent(getEventId(), startTime, "0", params);
        monitorRecord.event = event;
        // buildKey receives the shared params field. When fillExtras adds to the map it was given
        // and returns it, the key sees the same values as the event.
        monitorRecord.key = buildKey(this.params);
        MonitorUtils.logEvent(getEventId(), params);
        // This event id is saved to a new MonitorStore built on the context rather than
        // MonitorIndex's store, and no upload is started.
        if ("00006|050".equals(getEventId())) {
            MonitorStore config = new MonitorStore(context);
            saveEvent(monitorRecord, config);
            return;
        }
        saveEvent(monitorRecord,MonitorIndex.getInstance().getStore());
        MonitorIndex.getInstance().upload();
    }

    /**
     * Reads the "MTO" server config value as seconds, defaulting to 70, and returns milliseconds.
     * For example, "45" gives 45000, and a missing or unparsable value such as "abc" gives 70000.
     */
    protected int getTimeoutMs() {
        String timeoutValue = ServerConfigManagerImpl.getInstance(context).getValueByKey("MTO");
        int maxTimeout = 70;
        if (!TextUtils.isEmpty(timeoutValue)) {
            try {
                maxTimeout = Integer.parseInt(timeoutValue);
            } catch (NumberFormatException ne) {
                ne.printStackTrace();
                maxTimeout = 70;
            }
        }
        return maxTimeout * 1000;
    }


    /**
     * 需要发送的事件
     */
    public abstract String getEventId();

    /**
     * 需要发送的参数
     */
    public abstract Map<String, String> fillExtras(Map<String, String> params);
}
