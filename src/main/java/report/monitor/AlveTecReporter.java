/*
 * Reports stored per-day network monitor items as offline messages. report runs at most twice per
 * date per instance, and each reported item is marked finished and saved back. Each item is split
 * into net records and long-link records. Each list goes out in batches capped by a
 * server-configured size, and every batch carries the same base fields plus batch numbering.
 */
package report.monitor;

import android.text.TextUtils;

import app.netmonitor.NetMonitorStorage;
import netmonitor2.NetMonitorItem;
import netmonitor2.AlveTec;
import app.message.OfflineMessage;
import app.push.DependencyManager;
import app.report6.ReportManager;
import app.util2.DateUtils2;
import app.util2.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlveTecReporter implements ReportSender {

    /**
     * Counts report() calls per date, not items. Only the date being counted is kept, because the
     * map is cleared when a new date is seen for the first time.
     */
    private ConcurrentHashMap<String, Integer> reportCounts = new ConcurrentHashMap<>();
    private NetMonitorStorage dataStore;

    public AlveTecReporter(NetMonitorStorage infoStore) {
        this.dataStore = infoStore;
    }

    private String getRecordKey(int dataType) {
        String recordKey = null;
        // Type 1 maps to nRec and type 2 to llRec. Any other type gives null, and reportRecords
        // then sends nothing for it.
        switch (dataType) {
            case 1:
                recordKey = "nRec";
                break;
            case 2:
                recordKey = "llRec";
                break;
            default:
                break;
        }
        return recordKey;
    }

    private void sendReport(Map<String, String> data) {
        if (data == null) {
            Logger2.log("report data is null");
            return;
        }
        OfflineMessage msg =
                new OfflineMessage("00183|050", data);
        ReportManager.getInstance().reportMessage(msg);
    }

    private void reportRecords(List<Recordable> items, Map<String, String> baseReportData,
            int dataType) {
        // An empty or null record list still sends the base fields alone. This happens before the
        // record key check, so even an unknown type sends that one message.
        if (items == null || items.size() <= 0) {
            //do normal report
            Logger2.log("report items is null");
            sendReport(baseReportData);
            return;
        }

        String recordKey = getRecordKey(dataType);
        if (recordKey == null) {
            Logger2.log("get report record key null");
            return;
        }

        // Example with a max of 3 and 7 items: batches of 3 (sId 0), then 3 (sId 1), then a final
        // batch of 1 with sId 2. Only that final batch also carries splitCount 2. recordLength is
        // always the full list size, null items included.
        JSONArray array = new JSONArray();
        int splitCount = 0;
        for (int i = 0; i < items.size(); i++) {
            Recordable item = items.get(i);
            if (item == null) {
                Logger2.log("report item is null");
                continue;
            }

            // The cap is read from server config on every pass. A batch is flushed only when the
            // next item arrives while it is already full, so the final batch is never left empty
            // by the split itself.
            if (array.length() >= DependencyManager.getInstance().getServerConfig()
                    .getNetMonitorMaxCountOfEachReport()) {
                // Each batch copies the base map, so keys added here never leak into the caller's
                // map or into later batches.
                Map<String, String> reportData = new HashMap<>(baseReportData);
                reportData.put(recordKey, array.toString());
                reportData.put("recordLength", String.valueOf(items.size()));
                reportData.put("dataType", String.valueOf(dataType));
                reportData.put("sId", String.valueOf(splitCount));
                Logger2.log("report data split , splitId = " + splitCount);
                sendReport(reportData);
                array = new JSONArray(); //清空array数组
                splitCount++;
            }
            JSONObject itemtObject = item.toJson();
            // An item whose toJson is null is skipped but still counted in recordLength. If every
            // item yields null, no message is sent at all.
            if (itemtObject != null) {
                array.put(itemtObject);
            }
        }

        if (array.length() > 0) {
            Map<String, String> reportData = new HashMap<>(baseReportData);
            reportData.put(recordKey, array.toString());
            reportData.put("recordLength", String.valueOf(items.size()));
            reportData.put("sId", String.valueOf(splitCount));
            reportData.put("dataType", String.valueOf(dataType));
            reportData.put("splitCount", String.valueOf(splitCount));
            Logger2.log("report last data , splitCount = " + splitCount);
            sendReport(reportData);
        }
    }

    private void reportLongLinkRecords(List<Recordable> llRecords,
            Map<String, String> baseReportData) {
        Logger2.log("report LongLinkRecords");
        reportRecords(llRecords, baseReportData, 2);
    }

    private void reportNetRecords(List<Recordable> records, Map<String, String> baseReportData) {
        Logger2.log("report NetRecords");
        reportRecords(records, baseReportData, 1);
    }

    @Override
    public synchronized void report() {
        String currentDate = DateUtils2.getTodayDate();
        if (TextUtils.isEmpty(currentDate)) {
            Logger2.log("report error, today date is empty!!!");
            return;
        }
        Integer count = reportCounts.get(currentDate);
        if (count != null && count >= 2) {
            Logger2.log("report over times");
            return;
        }

        //find old info and report
        List<NetMonitorItem> oldItems = dataStore.getOldItems(currentDate);
        if (oldItems == null) {
            Logger2.log("old info is null");
            return;
        }
        for (NetMonitorItem item : oldItems) {
            if (item == null) {
                Logger2.log("report item is null");
                continue;
            }
            Logger2.log("report item: " + item.getDate());
            reportItem(item);
            // Each item is marked finished and written back right after its messages are queued.
            item.markFinished();
            dataStore.addOrUpdate(item);
        }

        // The first count for a new date clears older dates so that the map holds a single entry.
        if (count == null) {
            reportCounts.clear();
            reportCounts.put(currentDate, 1);
        } else {
            reportCounts.put(currentDate, count + 1);
        }
    }

    /**
     * Net records, one per AlveTec from closeFromLastRecord, are sent before the flattened
     * long-link records. Both calls share the same base data.
     */
    public void reportItem(NetMonitorItem item) {
        if (item == null) {
            Logger2.log("split data and report error, item is null");
            return;
        }

        List<AlveTec> recordEntityList = item.getNetRecords();
        if (recordEntityList == null) {
            Logger2.log("split data and report error, item is null");
            return;
        }

        List<Recordable> alveTec = new ArrayList<>();
        List<Recordable> llRecord = new ArrayList<>();

        for (AlveTec recordEntity : recordEntityList) {
            if (recordEntity == null) {
                continue;
            }

            // Each AlveTec contributes at most one closing record, and nulls are dropped so that
            // one AlveTec without it does not stop the others.
            Recordable lastAlveTec = recordEntity.closeFromLastRecord();
            if (lastAlveTec != null) {
                alveTec.add(lastAlveTec);
            }

            List<Recordable> allLLRecord = recordEntity.getRecordList();
            if (allLLRecord == null || allLLRecord.size() <= 0) {
                continue;
            }

            // Long-link records from all AlveTecs are flattened into one list, so a single batch
            // can mix records from different AlveTecs.
            llRecord.addAll(allLLRecord);
        }

        // These five fields go into every message for this item, including the base-only messages
        // sent for empty lists.
        Map<String, String> baseReportData = new HashMap<>();
        baseReportData.put("date", item.getDate());
        baseReportData.put("netTime", String.valueOf(item.getTotalNetTime()));
        baseReportData.put("llt", String.valueOf(item.getTotalLongLinkTime()));
        baseReportData.put("fakeOnlineTime", String.valueOf(item.getFakeOnlineTime()));
        baseReportData.put("clockAlimentTime", String.valueOf(item.getClockAlimentTime()));

        Logger2.log(
                "report size : AlveTec " + alveTec.size() + ", LongLinkRecord " + llRecord
                        .size());

        // When both lists are empty, two base-only messages are still sent, one per call.
        reportNetRecords(alveTec, baseReportData);
        reportLongLinkRecords(llRecord, baseReportData);
    }
}
