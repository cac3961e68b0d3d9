/*
 * Keeps all silence records of one package and user as a single JSON array string.
 * parseSilenceRecord finds one channel's entry in that string, and mergeSilenceRecords rebuilds
 * the string with one record inserted or replaced. Entries are matched by channel id through
 * ChannelSilenceRecord.equals, and parse errors are logged and swallowed.
 */
package app.silence;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.Logger2;

/**
 * @Description:解析渠道静默数据
 */
public class ChannelSilenceRecordParser {

    /**
     * 解析静默数据
     *
     * @param importanceJsonStr 静默数据
     * @param channelId         通道id
     * @return 静默实体
     */
    public static ChannelSilenceRecord parseSilenceRecord(String importanceJsonStr, String channelId) {
        ChannelSilenceRecord mRecord = null;
        // Returns null for an empty string or channel id, a malformed array, or no entry with that
        // id; the first matching entry wins.
        if (!TextUtils.isEmpty(importanceJsonStr) && !TextUtils.isEmpty(channelId)) {
            try {
                JSONArray jsonArray = new JSONArray(importanceJsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ChannelSilenceRecord item = ChannelSilenceRecord.fromJson(jsonObject);
                    if (channelId.equals(item.getChannelId())) {
                        mRecord = item;
                        break;
                    }
                }
            } catch (Exception e) {
                Logger2.error("ChannelSilenceRecordParser", "getChannelSilenceRecord:" + importanceJsonStr, e);
            }
        }
        return mRecord;
    }

    /**
     * 静默实体合并存储
     * @param jsonStr  静默数据
     * @param newRecord 静默实体
     * @return 合并后的json字符串
     */
    public static String mergeSilenceRecords(String jsonStr, ChannelSilenceRecord newRecord) {
        if (newRecord == null) {
            return "";
        }
        if (TextUtils.isEmpty(jsonStr)) {
            JSONArray newArr = new JSONArray();
            try {
                newArr.put(newRecord.toJson());
            } catch (Exception e) {
                Logger2.error("ChannelSilenceRecordParser", "saveChannelSilenceRecord:", e);
            }
            return newArr.toString();
        } else {
            try {
                JSONArray existingArr = new JSONArray(jsonStr);
                List<ChannelSilenceRecord> updatedRecords = new ArrayList<>();
                for (int i = 0; i < existingArr.length(); i++) {
                    ChannelSilenceRecord item = ChannelSilenceRecord.fromJson(existingArr.getJSONObject(i));
                    // Every stored entry with the new record's channel id is replaced in place,
                    // and order is kept. For example, [a, b] merged with a new a gives [a', b],
                    // and merged with c gives [a, b, c].
                    if (item.equals(newRecord)) {
                        updatedRecords.add(newRecord);
                    } else {
                        updatedRecords.add(item);
                    }
                }
                if (!updatedRecords.contains(newRecord)) {
                    updatedRecords.add(newRecord);
                }
                JSONArray mergedArr = new JSONArray();
                for (ChannelSilenceRecord record : updatedRecords) {
                    mergedArr.put(record.toJson());
                }
                return mergedArr.toString();
            } catch (Exception e) {
                Logger2.error("ChannelSilenceRecordParser", "saveChannelSilenceRecord:" + jsonStr, e);
            }
        }
        // Reached when the stored string cannot be parsed; together with a null record, this is
        // the case that yields an empty result.
        return "";
    }

}
