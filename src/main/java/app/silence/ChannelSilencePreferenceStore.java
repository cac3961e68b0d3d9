/*
 * Backs ChannelSilenceStorage with one PreferenceStore file, using three key families built from
 * the package, the user id and, for two of them, the channel id. These hold an importance JSON
 * string per package and user, an integer silence flag per channel, and an importance change
 * record string per channel. Clearing all of a package's data for a user scans every key for the
 * family prefix.
 */
package app.silence;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.util2.NumberParser;
import app.util2.PreferenceStore;

/**
 * @Description: 渠道静默数据存储
 */
public class ChannelSilencePreferenceStore implements ChannelSilenceStorage {

    /**
     * 持久化存储类
     */
    private PreferenceStore preferences;


    public ChannelSilencePreferenceStore(Context context) {
        initPreferences(context);
    }

    /**
     * 初始化持久化存储
     * @param context 上下文
     */
    private synchronized void initPreferences(Context context) {
        // A null context leaves the preferences field null.
        if (context != null) {
            preferences = new PreferenceStore();
            preferences.init(context, "com.vivo.push_preferences.channel.operate");
        }
    }

    @Override
    public void saveImportance(String pkg, int userId, String importance) {
        preferences.putString("operate_channel_importance_" + pkg + "_" + userId, importance);
    }

    @Override
    public void saveSilenceFlag(String pkg, int userId, String channelId) {
        preferences.putInt("operate_channel_silence_" + pkg + "_" + userId + "_" + channelId, 1);
    }

    @Override
    public boolean isChannelSilenced(String pkg, int userId, String channelId) {
        // A missing flag reads as -1, so only a channel whose flag was saved as 1 counts as
        // silenced.
        return preferences.getInt("operate_channel_silence_" + pkg + "_" + userId + "_" + channelId, -1) == 1;
    }

    @Override
    public String getImportanceValue(String pkg, int userId) {
        return preferences.getString("operate_channel_importance_" + pkg + "_" + userId, "");
    }

    @Override
    public void saveChannelChange(int oldImportance, String pkg, int userId, String channelId, int newImportance, int changeType) {
        // The value is stored as old_new_changeType_millis. For example, old 3, new 2, type 2 at
        // time 5000 gives "3_2_2_5000", which getChannelChangeRecord splits back on the
        // underscores.
        preferences.putString("push_engine_change_channel_" + pkg + "_" + userId + "_" + channelId, oldImportance + "_" + newImportance + "_" + changeType + "_" + System.currentTimeMillis());
    }

    @Override
    public SilenceRecord getChannelChangeRecord(String pkg, int userId, String channelId) {
        SilenceRecord recordEntity = null;
        String dataStr = preferences.getString("push_engine_change_channel_" + pkg + "_" + userId + "_" + channelId, "");
        // An empty value, or one with fewer than four parts, gives null. A non-empty value without
        // any underscore also yields null, because recordEntity is never assigned. The four parts
        // are converted by NumberParser.
        if (TextUtils.isEmpty(dataStr)) {
            return null;
        } else if (dataStr.contains("_")) {
            String[] dataStrArray = dataStr.split("_");
            if (dataStrArray.length < 4) {
                return null;
            } else {
                recordEntity = new SilenceRecord(NumberParser.parseInt(dataStrArray[0]), NumberParser.parseInt(dataStrArray[1]), NumberParser.parseInt(dataStrArray[2]), NumberParser.parseLong(dataStrArray[3]));
            }
        }
        return recordEntity;
    }

    @Override
    public void clearChannelChanges(String pkg, int userId) {
        if (preferences.getAll() != null) {
            Set<String> key = preferences.getAll().keySet();
            List<String> mRemove = new ArrayList<>();
            for (String k : key) {
                // The trailing underscore after the user id keeps user 1 from matching keys of
                // user 12: "..._pkg_1_" is not a substring of "..._pkg_12_ch". Matching keys are
                // collected first and removed in a second pass.
                if (k.contains("push_engine_change_channel_" + pkg + "_" + userId + "_")) {
                    mRemove.add(k);
                }
            }
            for (String k : mRemove) {
                preferences.remove(k);
            }
        }
    }

    @Override
    public void clearImportance(String pkg, int userId) {
        preferences.remove("operate_channel_importance_" + pkg + "_" + userId);
    }

    @Override
    public void clearSilenceFlag(String pkg, int userId, String channelId) {
        preferences.remove("operate_channel_silence_" + pkg + "_" + userId + "_" + channelId);
    }

    @Override
    public void clearSilenceFlags(String pkg, int userId) {

        if (preferences.getAll() != null) {
            Set<String> key = preferences.getAll().keySet();
            List<String> mRemove = new ArrayList<>();
            for (String k : key) {
                if (k.contains("operate_channel_silence_" + pkg + "_" + userId + "_")) {
                    mRemove.add(k);
                }
            }
            for (String k : mRemove) {
                preferences.remove(k);
            }
        }
    }

}
