/*
 * Tracks a protection window as an end point on the elapsed-realtime clock. The end point is
 * persisted with the time it was last written, so the window survives process restarts but not
 * reboots. A wall-clock ceiling, the base time plus the server's maximum dead time, caps how long
 * a new window may run and whether any window still counts. The constructor restores saved state,
 * loads the server config and registers for refresh, so the config reloads on each onRefresh.
 */
package app.crypto;

import android.os.SystemClock;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import app.callback.RefreshListener;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.util2.DateUtils2;
import app.util2.Logger2;

/**
 * 保活机保护时间管理类
 */
public class ProtectionPeriodManager implements RefreshListener{
    /**
     * Public lock guarding the end time field together with both stored values, so all three
     * change as a unit.
     */
    public static final Object lock = new Object();
    private static ProtectionPeriodManager instance;
    private long maxDeadTime;
    private int maxDelayForProtection;
    private int randomDelay;

    /**
     * End of the window on the elapsed-realtime clock; 0 means no window. It is volatile so
     * readers outside the lock see the latest value.
     */
    private volatile long protectionEndTime = 0;

    public static synchronized  ProtectionPeriodManager getInstance(){
        if(instance == null){
            instance = new ProtectionPeriodManager();

        }
        return instance;
    }

    private ProtectionPeriodManager(){
        restoreProtectionState();
        loadConfig();
        ListenerRegistry.getInstance().getRefreshCache().register(this);
    }

    /**
     * A wall-clock instant made from the base time plus the configured maximum.
     */
    private long getMaxDeadlineTime() {
        return DateUtils2.getBaseTimeMillis() + maxDeadTime;
    }

    private void loadConfig(){
        ServerConfigManagerImpl manager = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance()
            .getContext());
        this.maxDeadTime = manager.getMaxProtectionDeadTime();
        this.maxDelayForProtection = manager.getMaxDelayTimeForProtection();
        this.randomDelay = manager.getRandomDelayTime();
    }

    /**
     * 从sp中恢复保护期状态，2种情况会重置状态：1.当前可用elapsedrealtime时间小于保存的lastUpdateProtectTime；2.当前所在的保护期时间已经过期
     */
    private void restoreProtectionState(){
        long lastUpdateProtectTime = DependencyManager.getInstance().getPrefs().getKeyLastUpdateProtectionTime();
        long curElapsedRealtime = SystemClock.elapsedRealtime();
        Logger2.debugValues("ProtectionPeriodManager","curElapsedRealtime:",curElapsedRealtime," lastUpdateProtectTime:",lastUpdateProtectTime);
        // elapsedRealtime restarts from zero at boot. A stored stamp greater than now therefore
        // means the device rebooted, and the saved end time no longer applies.
        if(lastUpdateProtectTime > 0 && curElapsedRealtime < lastUpdateProtectTime){// 开机时间小于设置时间，可能重启过
            Logger2.debug("ProtectionPeriodManager","may has reboot, clearProtectionState");
            clearProtectionState();
            return;
        }

        long restoredProtectionEndTime = DependencyManager.getInstance().getPrefs().getBusinessNoticeProtectionEndTime();
        Logger2.debugValues("ProtectionPeriodManager","restoredProtectionEndTime:",restoredProtectionEndTime);
        if(restoredProtectionEndTime > 0){
            if(curElapsedRealtime < restoredProtectionEndTime){// 保护期结束时间点未到，在保护期，继续使用
                Logger2.debugValues("ProtectionPeriodManager","current in protection, storedProtectionEndTime:",restoredProtectionEndTime);
                // Writes the same end time back with the current stamp, so a later restore
                // compares against this boot.
                saveProtectionEndTime(restoredProtectionEndTime,curElapsedRealtime);
                return;
            }else{ // 保护期结束时间点已到，清除存储
                Logger2.debug("ProtectionPeriodManager","current not in protection, clearProtectionState");
                clearProtectionState();
            }
        }
    }

    private void saveProtectionEndTime(long endTime, long curElapsedRealtime){
        synchronized (lock){
            this.protectionEndTime = endTime;
            DependencyManager.getInstance().getPrefs().setBusinessNoticeProtectionEndTime(endTime);
            DependencyManager.getInstance().getPrefs().setKeyLastUpdateProtectionTime(curElapsedRealtime);
        }
    }

    public void clearProtectionState(){
        Logger2.debug("ProtectionPeriodManager","clearProtectionState to 0");
        // Stores 0 as the end time together with the current stamp.
        saveProtectionEndTime(0,SystemClock.elapsedRealtime());
    }

    public int getMaxDelayTime(){
        return this.maxDelayForProtection;
    }

    public int getRandomDelayTime(){
        return this.randomDelay;
    }

    public long getRemainingProtectionTime(){
        // Negative once the window has ended, and equal to minus elapsedRealtime when no window is
        // set.
        return protectionEndTime - SystemClock.elapsedRealtime();
    }

    public boolean isInProtectionPeriod(){
        // Past the wall-clock ceiling no window counts, whatever end time is stored.
        if(System.currentTimeMillis() >= getMaxDeadlineTime()){
            Logger2.debug("ProtectionPeriodManager","current time is over max protectionDeadTime, no need delay");
            return false;
        }
        long curElapsedRealtime = SystemClock.elapsedRealtime();
        Logger2.debugValues("ProtectionPeriodManager","isInProtectionPeriod, elapsedRealtime:",
            curElapsedRealtime," mProtectionEndTime:",protectionEndTime);
        return protectionEndTime > 0 && curElapsedRealtime < protectionEndTime;
    }

    public void startProtectionPeriod(long durationMillis){
        long curElapsedRealtime = SystemClock.elapsedRealtime();
        // Zero or negative durations leave the current window untouched.
        if(durationMillis <= 0){
            Logger2.debug("ProtectionPeriodManager","durationMillis not useful");
            return;
        }

        long now = System.currentTimeMillis();
        long maxProtectionDeadTime = getMaxDeadlineTime();
        Logger2.debugValues("ProtectionPeriodManager","current mProtectionEndTime:",protectionEndTime);
        // Example: with elapsed 1,000,000, wall 5,000,000, ceiling 5,600,000 and duration
        // 1,800,000, the sum 6,800,000 exceeds the ceiling. The end becomes 5,600,000 - 5,000,000
        // + 1,000,000 = 1,600,000, so the window stops when the ceiling is reached.
        if((now + durationMillis) > maxProtectionDeadTime){
            long newEndTime = maxProtectionDeadTime - now + curElapsedRealtime;
            saveProtectionEndTime(newEndTime,curElapsedRealtime);
            Logger2.debugValues("ProtectionPeriodManager","set protectionEndTime to max",newEndTime," curElapsedRealtime:",curElapsedRealtime,
                " durationMillis:",durationMillis," maxProtectionDeadTime:", maxProtectionDeadTime);
            return;
        }
        // A new window replaces the old one outright, even if the old one ended later.
        long newEndTime = curElapsedRealtime + durationMillis;
        saveProtectionEndTime(newEndTime,curElapsedRealtime);
        Logger2.debugValues("ProtectionPeriodManager","set protectionEndTime:",newEndTime," curElapsedRealtime:",curElapsedRealtime,
            " durationMillis:",durationMillis);
    }

    @Override
    public void onRefresh() {
        loadConfig();
    }
}
