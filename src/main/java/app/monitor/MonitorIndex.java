/*
 * Routes connection-monitor events to per-event-ID recorders and uploads stored records once a
 * day. Each report method builds a string map and passes it to reportEvent, which looks up the
 * recorder in the shared builder and hands both to the ReporterCenter proxy; addCount calls a
 * recorder's onState instead. upload reads every stored key not dated today, sends each group
 * through reportDelayEvents to VivoTracker, and removes the key. The singleton is built by
 * MonitorIndexBuilder with the PushCoreController context on the first getInstance call.
 */
package app.monitor;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.analytics.VivoTracker;
import com.vivo.analytics.core.event.Event;
import com.vivo.analytics.single.SingleEvent;
import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.filter.BlackListFilter;
import app.monitor2.MonitorCallback;
import app.report.ReporterCenter;
import app.request.ConnectParamManager;
import app.util2.DateUtils2;
import app.util2.Logger2;
import push.manager.EEIPhoneManager;
import push.manager.EntryPhoneManager;

public class MonitorIndex {
    /**
     * Shared by static and instance methods; the constructor replaces it with the builder that
     * created this index, and while it is null addCount and reportEvent do nothing.
     */
    private static MonitorIndexBuilder builder;
    /**
     * Assigned only by MonitorIndexBuilder.getDefaultInstance, under the MonitorIndex.class lock.
     */
    static volatile MonitorIndex instance;
    /**
     * In-memory copy of "addr_v", reused only while cachedAddressDate equals today's yyyyMMdd
     * string.
     */
    private String cachedAddress;
    private String cachedAddressDate;
    private Context context;
    private MonitorStore store;

    MonitorIndex(MonitorIndexBuilder monitorIndexBuilder) {
        builder = monitorIndexBuilder;
        this.context = monitorIndexBuilder.context;
        this.store = monitorIndexBuilder.store;
        // Called to fill the address cache; the result is discarded.
        getAddress();
    }

    public static synchronized MonitorIndexBuilder getBuilder() {
        MonitorIndexBuilder monitorIndexBuilder;
        synchronized (MonitorIndex.class) {
            if (builder == null) {
                builder = new MonitorIndexBuilder();
            }
            monitorIndexBuilder = builder;
        }
        return monitorIndexBuilder;
    }

    public static synchronized MonitorIndex getInstance() {
        MonitorIndex monitorIndex;
        synchronized (MonitorIndex.class) {
            if (instance == null) {
                // getDefaultInstance takes the same class lock, which this thread already holds,
                // and assigns instance before it is read below.
                getBuilder().init(PushCoreController.getInstance().getContext()).getDefaultInstance();
            }
            monitorIndex = instance;
        }
        return monitorIndex;
    }

    /**
     * Concatenates the toString of each record stored under event key str in the entry named by
     * today's yyyyMMdd, e.g. "ID:a;DATA:...ID:b;DATA:...". Returns null when there is no index,
     * store, entry or record.
     */
    public static String getRecords(String str) {
        if (getInstance() == null) {
            return null;
        }
        MonitorStore store = getInstance().getStore();
        if (store == null) {
            return null;
        }
        Map<String, List<MonitorRecord>> loadRecords = store.loadRecords(DateUtils2.format("yyyyMMdd"));
        if (loadRecords != null && loadRecords.containsKey(str)) {
            List<MonitorRecord> list = loadRecords.get(str);
            if (list == null || list.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (MonitorRecord monitorRecord : list) {
                sb.append(monitorRecord);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * For each event ID group, deduplicates records by key, then skips null events, "00003|050"
     * and blacklisted IDs, and sends the rest as delayed events only when EntryPhoneManager allows
     * that ID and the device is not an EEI test phone.
     */
    private void reportDelayEvents(Map<String, List<MonitorRecord>> map) {
        if (map != null && map.size() != 0) {
            for (Map.Entry<String, List<MonitorRecord>> entry : map.entrySet()) {
                if (entry.getKey() != null) {
                    List<SingleEvent> distinctEvents = MonitorUtils.distinctEvents(entry.getValue());
                    if (distinctEvents != null && !distinctEvents.isEmpty()) {
                        BlackListFilter blackListFilter = new BlackListFilter();
                        for (Event event : distinctEvents) {
                            if (event == null || "00003|050".equals(event.getEventId())) {
                                Logger2.info("MonitorIndex", "onMonitorDelayEvent event is null");
                            } else if (blackListFilter.isBlackListed(event.getEventId())) {
                                Logger2.debug("MonitorIndex", "report msg" + event.getEventId() + " is filter");
                            } else {
                                // Exceptions are caught per event, so one failure does not stop
                                // the remaining events.
                                try {
                                    if (EntryPhoneManager.getInstance().isEntryNetworkAllowed(event.getEventId()) && !EEIPhoneManager.getInstance().isEEITestPhone()) {
                                        VivoTracker.onDelayEvent(event);
                                    }
                                } catch (Exception e) {
                                    Logger2.error("MonitorIndex", e);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A negative state or state 3 stops both upload and address lookup.
     */
    public boolean isStateBlocked() {
        int state = PushInterfaceManager.getInstance().getState();
        return state < 0 || state == 3;
    }

    public MonitorStore getStore() {
        return this.store;
    }

    /**
     * Returns the cache when it is non-empty and dated today. Otherwise it reloads "addr_t"; if
     * that equals today, "addr_v" is cached and returned, else "addr_v" is returned uncached and
     * the next call reads preferences again. While blocked it returns fixed text.
     */
    public String getAddress() {
        if (isStateBlocked()) {
            return "boot gard state";
        }
        String format = DateUtils2.format("yyyyMMdd");
        if (!TextUtils.isEmpty(this.cachedAddress) && format.equals(this.cachedAddressDate)) {
            return this.cachedAddress;
        }
        this.cachedAddressDate = MonitorConfigStore.getInstance().getString("addr_t", "");
        if (format.equals(this.cachedAddressDate)) {
            this.cachedAddress = MonitorConfigStore.getInstance().getString("addr_v", "");
            return this.cachedAddress;
        }
        return MonitorConfigStore.getInstance().getString("addr_v", "");
    }

    public void reportConnectError(MqttException mqttException) {
        HashMap hashMap = new HashMap();
        // The MQTT reason code as text, or an empty string when no exception is given.
        hashMap.put("error_code", mqttException == null ? "" : String.valueOf(mqttException.getReasonCode()));
        reportEvent("00004|050", hashMap);
    }

    public void reportConnect() {
        HashMap hashMap = new HashMap();
        hashMap.put("eIpT", String.valueOf(SystemClock.elapsedRealtime()));
        reportEvent("00002|050", hashMap);
    }

    public void reportDisconnectError(MqttException mqttException) {
        HashMap hashMap = new HashMap();
        hashMap.put("error_code", mqttException == null ? "" : String.valueOf(mqttException.getReasonCode()));
        reportEvent("00005|050", hashMap);
    }

    /**
     * State 0 sends the elapsed-realtime map to the "00001|050" and "00002|050" recorders, state 1
     * does nothing, and any other value, e.g. 2 or -1, adds one to the "00001|050" count.
     */
    public void reportState(int i) {
        if (i == 1 || i == 0) {
            if (i == 0) {
                HashMap hashMap = new HashMap();
                hashMap.put("eT", String.valueOf(SystemClock.elapsedRealtime()));
                reportEvent("00001|050", hashMap);
                reportEvent("00002|050", hashMap);
                return;
            }
            return;
        }
        addCount("00001|050", 1);
    }

    public void reportExceptionType(int i) {
        if (i <= 0) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("exc_type", String.valueOf(i));
        reportEvent("00007|050", hashMap);
    }

    public void reportReconnectType(int i) {
        if (i < 0) {
            return;
        }
        HashMap hashMap = new HashMap();
        // re_type mapping: i == 1 gives 1 when unregistered, else 2 when the IP list is empty,
        // else 3; i == 3 gives 1; any other i, e.g. 0 or 2, gives 3.
        hashMap.put("re_type", String.valueOf(i != 1 ? i != 3 ? 3 : 1 : !ConnectParamManager.getInstance(this.context).isUnregistered() ? ConnectParamManager.getInstance(this.context).isIpListEmpty() ? 2 : 3 : 1));
        reportEvent("00008|050", hashMap);
    }

    public void reportInterval(long j) {
        HashMap hashMap = new HashMap();
        hashMap.put("cur_interval", String.valueOf(j));
        hashMap.put("sT", String.valueOf(SystemClock.elapsedRealtime()));
        getInstance().reportEvent("00005|050", hashMap);
    }

    public void reportIp(String str) {
        HashMap hashMap = new HashMap();
        hashMap.put("ip", str);
        hashMap.put("sT", String.valueOf(SystemClock.elapsedRealtime()));
        // The "00001|050" and "00002|050" recorders get the ip with its timestamp; "00005|050" and
        // "00004|050" get a separate map holding only the ip.
        reportEvent("00001|050", hashMap);
        reportEvent("00002|050", hashMap);
        HashMap hashMap2 = new HashMap();
        hashMap2.put("ip", str);
        reportEvent("00005|050", hashMap2);
        reportEvent("00004|050", hashMap2);
    }

    public void addCount(String str, int i) {
        // Nonpositive counts and a missing builder are ignored, as is an event ID with no
        // recorder.
        if (i <= 0 || builder == null) {
            return;
        }
        MonitorCallback recorder = builder.getRecorder(str);
        if (recorder != null) {
            // Locking the recorder serializes concurrent onState calls on the same recorder.
            synchronized (recorder) {
                recorder.onState(i);
            }
        }
    }

    public void reportEvent(String str, Map<String, String> map) {
        MonitorCallback recorder;
        // Drops the event when the map is null, no builder exists, or the ID has no recorder, e.g.
        // "00003|050".
        if (map == null || builder == null || (recorder = builder.getRecorder(str)) == null) {
            return;
        }
        ReporterCenter.getInstance().getProxy().reportEvent(recorder, map);
    }

    public void upload() {
        // Runs only when not blocked and after today's random upload time from MonitorUtils.
        if (isStateBlocked() || System.currentTimeMillis() < MonitorUtils.getUploadTime()) {
            Logger2.debug("MonitorIndex", "unable upload");
            return;
        }
        String format = DateUtils2.format("yyyyMMdd");
        String string = MonitorConfigStore.getInstance().getString("upload_date", "");
        // upload_date is written before any record is sent, so upload runs at most once per
        // calendar date even if it stops midway.
        if (TextUtils.isEmpty(string) || !string.contains(format)) {
            MonitorConfigStore.getInstance().putString("upload_date", format);
            Map<String, Map<String, List<MonitorRecord>>> loadAll = this.store != null ? this.store.loadAll() : null;
            if (loadAll != null && loadAll.size() != 0) {
                for (Map.Entry<String, Map<String, List<MonitorRecord>>> entry : loadAll.entrySet()) {
                    String key = entry.getKey();
                    if (key != null) {
                        reportDelayEvents(entry.getValue());
                        // Each key is removed after its events are passed on, whether or not any
                        // event was actually sent.
                        this.store.removeKey(key);
                    }
                }
            }
        }
    }
}
