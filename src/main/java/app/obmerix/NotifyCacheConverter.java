/*
 * Converts a cached InquiryRecord to and from the ContentValues of one database row. Its two entry
 * lists are stored as JSON array strings: minute entries use the keys time and messageId, and day
 * entries use date and messageId. Each writer and its parser must keep the same key names, or
 * saved data will not read back. fromContentValues sets a field only when its column is present,
 * so a row with null columns leaves those fields as a new record has them. JSON errors are logged,
 * never thrown.
 */
package app.obmerix;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;
import push.inquiry.InquiryRecord;

public class NotifyCacheConverter {

    /**
     * Writes day entries as a JSON array of objects with date and messageId, and a null or empty
     * list becomes "[]". An entry whose put throws is logged and left out, so the array can be
     * shorter than the list.
     */
    private static String daysRecordsToJson(List<InquiryRecord.TimeSlot> list) {
        if (list != null && !list.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (InquiryRecord.TimeSlot record : list) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("date", record.getTime());
                    jsonObject.put("messageId", record.getMessageId());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    Logger2.logError("AppNotifyCacheConverter", "daysNotifyRecordsToJson error", e);
                }
            }
            return jsonArray.toString();
        } else {
            return "[]";
        }
    }

    /**
     * Builds a record from one row's values, and a null argument yields a fresh record. Each
     * setter runs only when its key is present and non-null. ObmeRixDao skips null columns, so
     * those fields stay as the new record had them.
     */
    public static InquiryRecord fromContentValues(ContentValues values) {
        InquiryRecord record = new InquiryRecord();
        if (values == null) {
            return record;
        } else {
            Integer isObmeRix = values.getAsInteger("is_silent_inquiry");
            // Only the stored value 1 means enabled. toContentValues writes 2 for disabled, and
            // any other non-null number also reads as disabled.
            if (isObmeRix != null) {
                record.setEnabled(isObmeRix == 1);
            }

            Long lastInquiryDate = values.getAsLong("last_inquiry_date");
            if (lastInquiryDate != null) {
                record.setLastDate(lastInquiryDate.longValue());
            }

            Long firstTime = values.getAsLong("first_time");
            if (firstTime != null) {
                record.setFirstTime(firstTime.longValue());
            }

            String minsRecords = values.getAsString("mins_notify_records");
            if (minsRecords != null) {
                record.setMessages(jsonToMinsRecords(minsRecords));
            }

            Long lastNotifyDate = values.getAsLong("last_notify_date");
            if (lastNotifyDate != null) {
                record.setLastDayTime(lastNotifyDate.longValue());
            }

            Integer dayNum = values.getAsInteger("day_num");
            if (dayNum != null) {
                record.setDayNum(dayNum.intValue());
            }

            Integer allNotifyNum = values.getAsInteger("all_notify_num");
            if (allNotifyNum != null) {
                record.setAllNotifyNum(allNotifyNum.intValue());
            }

            String daysRecords = values.getAsString("days_notify_records");
            if (daysRecords != null) {
                record.setTimeSlots(jsonToDaysRecords(daysRecords));
            }
            return record;
        }
    }

    /**
     * Parses the day-entry JSON; null, empty or the literal "0" give an empty list without
     * parsing. A JSON error stops the loop, so entries read before it are kept and the rest are
     * lost. For example, a three-item array whose second object lacks messageId returns one entry.
     */
    private static List<InquiryRecord.TimeSlot> jsonToDaysRecords(String json) {
        List<InquiryRecord.TimeSlot> list = new ArrayList<>();
        if (json != null && !json.isEmpty() && !"0".equals(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    long time = jsonObject.getLong("date");
                    long messageId = jsonObject.getLong("messageId");
                    list.add(new InquiryRecord.TimeSlot(time, messageId));
                }
            } catch (JSONException e) {
                Logger2.logError("AppNotifyCacheConverter", "jsonToDaysNotifyRecords error", e);
            }
            return list;
        } else {
            return list;
        }
    }

    /**
     * Same rules as jsonToDaysRecords, but each object's timestamp is read from the time key,
     * matching minsRecordsToJson.
     */
    private static List<InquiryRecord.MessageEntry> jsonToMinsRecords(String json) {
        List<InquiryRecord.MessageEntry> list = new ArrayList<>();
        if (json != null && !json.isEmpty() && !"0".equals(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    long time = jsonObject.getLong("time");
                    long messageId = jsonObject.getLong("messageId");
                    list.add(new InquiryRecord.MessageEntry(time, messageId));
                }
            } catch (JSONException e) {
                Logger2.logError("AppNotifyCacheConverter", "jsonToMinsNotifyRecords error", e);
            }
            return list;
        } else {
            return list;
        }
    }

    /**
     * Mirror of daysRecordsToJson for minute entries, writing the time key instead of date; null
     * or empty gives "[]".
     */
    private static String minsRecordsToJson(List<InquiryRecord.MessageEntry> list) {
        if (list != null && !list.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (InquiryRecord.MessageEntry record : list) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("time", record.getTime());
                    jsonObject.put("messageId", record.getMessageId());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    Logger2.logError("AppNotifyCacheConverter", "minsNotifyRecordsToJson error", e);
                }
            }
            return jsonArray.toString();
        } else {
            return "[]";
        }
    }

    /**
     * Column names here must match those read by fromContentValues and
     * ObmeRixDao.cursorToValues. A null record gives empty values. pkg and user_id are never
     * included, so callers add the key columns.
     */
    public static ContentValues toContentValues(InquiryRecord record) {
        ContentValues values = new ContentValues();
        if (record == null) {
            return values;
        } else {
            // Enabled is stored as 1 and disabled as 2, never 0; fromContentValues tests only for
            // 1.
            values.put("is_silent_inquiry", record.isEnabled() ? 1 : 2);
            values.put("last_inquiry_date", record.getLastDate());
            values.put("first_time", record.getFirstTime());
            // Both list columns are always written, as "[]" when the list is null or empty, so a
            // save replaces any stored entries.
            values.put("mins_notify_records", minsRecordsToJson(record.getMessages()));
            values.put("last_notify_date", record.getLastDayTime());
            values.put("day_num", Integer.valueOf(record.getDayNum()));
            values.put("all_notify_num", Integer.valueOf(record.getAllNotifyNum()));
            values.put("days_notify_records", daysRecordsToJson(record.getTimeSlots()));
            return values;
        }
    }
}
