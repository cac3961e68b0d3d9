/*
 * Per-type daily counters that cap how many times an action may run in one local calendar day.
 * Each type's count and last-update time are stored as a small JSON string in shared preferences.
 * The daily limit for each type is read from server or scene configuration. init must run with a
 * context first: until then, readModel fails and returns null, so checks report "not reached" and
 * tryIncrease refuses.
 */
package frequency;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.Calendar;

import app.push.DependencyManager;
import app.util2.Logger2;
import push.scene.SceneConfigManager;

import org.json.JSONObject;

public class FrequencyStrategy {
    /**
     * Eagerly created singleton; prefs stays null until init is called.
     */
    private static FrequencyStrategy instance = new FrequencyStrategy();
    private SharedPreferences prefs;

    /**
     * In-memory form of one type's record. toString uses the same names as the stored JSON keys.
     */
    private static class Model {
        int type;
        long lastTime;
        int count;

        Model() {
        }

        public String toString() {
            return "Model{mType=" + type + ", mLastTime=" + lastTime + ", mCount=" + count + "}";
        }
    }

    private FrequencyStrategy() {
    }

    public static FrequencyStrategy getInstance() {
        return instance;
    }

    /**
     * Synchronized and idempotent: the first non-null context sets prefs, and later calls leave it
     * unchanged.
     */
    public synchronized void init(Context context) {
        if (context != null) {
            if (prefs == null) {
                prefs = context.getSharedPreferences("com.vivo.push", 0);
            }
        }
    }

    /**
     * True only when the stored time is today and the count has reached the type's limit. With a
     * limit of 3, a count of 3 from today gives true, while a count of 5 from yesterday gives
     * false. A type with no configured limit gets 0, so even a fresh record from today reports
     * true.
     */
    public boolean isReachTodayMaxFrequency(int type) {
        Model model = readModel(type);
        Logger2.debugArgs("FrequencyStrategy", "isReachTodayMaxFrequency type=", Integer.valueOf(type), " model= ", model);
        if (model == null) {
            return false;
        }
        boolean isReachTodayMaxFrequency;
        boolean isToday = isSameDay(model.lastTime);
        if (!isToday || model.count < getMaxCountPerDay(type)) {
            isReachTodayMaxFrequency = false;
        } else {
            isReachTodayMaxFrequency = true;
        }
        return isReachTodayMaxFrequency;
    }

    /**
     * Increments without checking the limit and ignores whether the save succeeded. A record from
     * an earlier day restarts at 1.
     */
    public void increase(int type) {
        Model model = readModel(type);
        Logger2.debugArgs("FrequencyStrategy", "increase type=", Integer.valueOf(type), " model= ", model);
        if (model != null) {
            if (isSameDay(model.lastTime)) {
                model.count++;
            } else {
                model.count = 1;
            }
            model.lastTime = System.currentTimeMillis();
            saveModel(model);
        }
    }

    /**
     * Check and increment in one call. Returns false when reading fails or today's count has
     * reached the limit. Otherwise it bumps the count and returns whether the save succeeded.
     */
    public boolean tryIncrease(int type) {
        Model model = readModel(type);
        Logger2.debugArgs("FrequencyStrategy", "increase type=", Integer.valueOf(type), " model= ", model);
        if (model == null) {
            return false;
        }
        if (isSameDay(model.lastTime)) {
            if (model.count >= getMaxCountPerDay(type)) {
                return false;
            }
            model.count++;
            model.lastTime = System.currentTimeMillis();
            return saveModel(model);
        }
        // On a new day the count restarts at 1 without consulting the limit.
        model.count = 1;
        model.lastTime = System.currentTimeMillis();
        return saveModel(model);
    }

    /**
     * Each of types 1 to 6 reads its limit from a config source at call time, so a changed limit
     * applies on the next check. Any other type gets 0.
     */
    private int getMaxCountPerDay(int type) {
        if (type == 1) {
            return ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getMaxReRegisterTimesPerDay();
        }
        if (type == 2) {
            return DependencyManager.getInstance().getServerConfig().getReportUncaughtExceptionHandlerMaxCount();
        }
        if (type == 3) {
            return ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getShieldModelMaxRunPerDay();
        }
        if (type == 4) {
            return SceneConfigManager.getInstance().getGlobalConfig().getUploadLimit();
        }
        if (type == 5) {
            return ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getConfigMaxRequestNum();
        }
        if (type == 6) {
            return ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getLocalNotificationConfigMaxRequestNum();
        }
        return 0;
    }

    private Model readModel(int type) {
        try {
            // The key is a fixed prefix plus frequency_ and the type number, so type 3 uses a key
            // ending in frequency_3.
            String json = prefs.getString("com.bbk.push.ikey.." + "frequency_" + type, null);
            Model model = new Model();
            model.type = type;
            // No stored record yet: a fresh model dated now with count 0 is returned, but it is
            // not saved here.
            if (TextUtils.isEmpty(json)) {
                model.lastTime = System.currentTimeMillis();
                model.count = 0;
                return model;
            }
            JSONObject obj = new JSONObject(json);
            model.lastTime = obj.getLong("mLastTime");
            model.count = obj.getInt("mCount");
            return model;
        } catch (Exception e) {
            Logger2.errorWithCause("FrequencyStrategy", "get sp failed.", e);
            return null;
        }
    }

    private boolean saveModel(Model model) {
        try {
            JSONObject object = new JSONObject();
            object.put("mType", model.type);
            object.put("mLastTime", model.lastTime);
            object.put("mCount", model.count);

            String json = object.toString();
            Logger2.debug("FrequencyStrategy", object.toString());

            // The result of commit is not checked, so true here only means no exception was
            // thrown.
            prefs.edit().putString("com.bbk.push.ikey.." + "frequency_" + model.type, json).commit();
            return true;
        } catch (Exception e) {
            Logger2.errorWithCause("FrequencyStrategy", "update sp failed.", e);
            return false;
        }
    }

    /**
     * Compares year, month and day of month in the default time zone, so the day boundary falls at
     * local midnight.
     */
    private static boolean isSameDay(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
    }
}
