/*
 * Keeps one process-wide push mode, either normal or high performance, and scales retry delays and
 * retry counts by it. setHighPerformanceMode goes through setMode, which cancels any pending
 * revert task, schedules a ClockingManager task that sets normal mode again five minutes later,
 * and then passes the new mode to every registered listener. The retry helpers read the current
 * mode on each call. In high performance mode they halve the value they are given.
 */
package push.mode;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import app.crypto.ClockingManager;

import app.util2.AppLogger;

public class PushModeManager {
    private Set<ModeListener> listeners;
    /**
     * Holds 1 for normal or 2 for high performance, and starts as normal.
     */
    private int mode = NORMAL;
    private Context context;
    private volatile static PushModeManager instance = null;

    private static final int NORMAL = 1;
    private static final int HIGH_PERFORMANCE = 2;
    /**
     * Id of the scheduled revert task, or -1 when no task is pending.
     */
    private volatile int pendingTaskId = -1;

    private PushModeManager() {
        listeners = new HashSet<>();
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized final PushModeManager getInstance() {
        if (instance == null) {
            instance = new PushModeManager();
        }
        return instance;
    }

    public interface ModeListener {
        void onModeChanged(int mode);
    }

    private void notifyListeners(int mode) {
        for (ModeListener listener : listeners) {
            listener.onModeChanged(mode);
        }
    }

    /**
     * Cancelling before scheduling means a repeated switch restarts the five-minute window instead
     * of adding a second task. For example, switching at 0 min and again at 3 min reverts at 8
     * min.
     */
    private synchronized void setMode(int mode) {
        this.mode = mode;
        AppLogger.logNotice(context, "切换PUSH模式为：" + (mode == 2 ? "高性能模式" : "普通模式"));
        AppLogger.logValue("PushStatusManager", "pushStatus changed : ", mode);
        if (pendingTaskId != -1) {
            ClockingManager.getInstance().cancelTask(pendingTaskId);
            pendingTaskId = -1;
        }
        if (mode == HIGH_PERFORMANCE) {
            // High performance mode falls back to normal mode after five minutes
            pendingTaskId = ClockingManager.getInstance().scheduleTask(new ClockingManager.ClockTask(System.currentTimeMillis() + 5 * 60 * 1000) {
                @Override
                protected void execute() {
                    // When the task runs, setMode finds its own id still stored, clears it to -1
                    // and schedules nothing new, because the mode is 1.
                    setMode(1);
                }
            });
        }
        notifyListeners(mode);
    }

    /**
     * In high performance mode 5000 ms becomes 2500 ms, and 1500 ms becomes 750 ms, which the
     * floor then lifts to 1000. The logged value is taken before the floor is applied.
     */
    public int adjustRetryInterval(int initInterval) {
        if (mode == HIGH_PERFORMANCE) {
            initInterval /= 2;
            AppLogger.logVerbose(context, "高性能模式：重试延迟[" + (initInterval / 1000) + "s]");
        } else {
            AppLogger.logVerbose(context, "普通模式：重试延迟[" + (initInterval / 1000) + "s]");
        }
        return initInterval > 1000 ? initInterval : 1000;
    }

    /**
     * Integer halving in high performance mode gives 5 to 2 and 3 to 1. Counts of 1 or less return
     * 1 before the mode is checked.
     */
    public int limitRetryCount(int count) {
        if (count <= 1) {
            return 1;
        }

        if (mode == HIGH_PERFORMANCE) {
            count /= 2;
            AppLogger.logVerbose(context, "高性能模式：最大重试次数[" + count + "]");
        } else {
            AppLogger.logVerbose(context, "普通模式：最大重试次数[" + count + "]");
        }
        return count;
    }

    public int getMode() {
        return mode;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Listeners live in a HashSet, so adding the same listener twice keeps one entry.
     */
    public void addListener(ModeListener listener) {
        listeners.add(listener);
    }

    public void setHighPerformanceMode() {
        setMode(HIGH_PERFORMANCE);
    }

    public void removeListener(ModeListener listener) {
        listeners.remove(listener);
    }
}
