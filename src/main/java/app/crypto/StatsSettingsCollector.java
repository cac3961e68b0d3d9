/*
 * Copies a few system settings into a statistics parameter map, turning two stored timestamps into
 * ages measured against SystemClock.elapsedRealtime.
 */
package app.crypto;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Map;

public final class StatsSettingsCollector {

    private static boolean isEmptyValue(String value) {
        return TextUtils.isEmpty(value) || "NULL".equals(value) || "null".equals(value);
    }

    /**
     * 收集设置
     */
    public static void collectSettings(Context context, Map<String, String> params) {

        ContentResolver cr = context.getContentResolver();

        long systemTime1 = SystemSettingUtils.getLongSetting(cr, "st1");
        if (systemTime1 != 0) {
            // Example: stored 10000 with elapsedRealtime 70000 gives 60000. A read of 0, which
            // getLongSetting also returns when the key is missing or unreadable, stays 0.
            systemTime1 = SystemClock.elapsedRealtime() - systemTime1;
        }
        String timeId1 = SystemSettingUtils.getStringSettingOrDefault(cr, "sn1", null);

        long systemTime2 = SystemSettingUtils.getLongSetting(cr, "st2");
        if (systemTime2 != 0) {
            systemTime2 = SystemClock.elapsedRealtime() - systemTime2;
        }

        String timeId2 = SystemSettingUtils.getStringSettingOrDefault(cr, "sn2", null);

        String updateTime = SystemSettingUtils.getStringSetting(cr, "ms");

        // Each time and name pair is added only when its name is present and is not the text NULL
        // or null, so an age is never reported without its name.
        if (!isEmptyValue(timeId1)) {
            params.put("st1", String.valueOf(systemTime1));
            params.put("sn1", String.valueOf(timeId1));
        }

        if (!isEmptyValue(timeId2)) {
            params.put("st2", String.valueOf(systemTime2));
            params.put("sn2", String.valueOf(timeId2));
        }

        // Always added. A missing setting becomes the text null through String.valueOf.
        params.put("ms", String.valueOf(updateTime));
    }
}
