/*
 * Watches the push process's own memory and ends the process when its usage exceeds a configured
 * limit. check reads the launch delay and memory limit from PushConfig2 and passes them to
 * checkMemory. checkMemory measures only when the server config asks for it, the process has run
 * long enough and DateUtils2 accepts the current time. Over the limit, it reports an offline event
 * and schedules its own kill on the Timer two seconds later.
 */
package app.push;

import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;

import java.util.HashMap;

import app.message.OfflineMessage;
import app.report.ReporterCenter;
import app.push.config.PushConfig2;
import app.register.RegisterController;
import app.timer.Timer;
import app.util2.DateUtils2;
import app.util2.Logger2;

public class MemoryCheckImpl implements MemoryCheck {
    private ReporterCenter eventSender;
    /**
     * Set before the kill is scheduled; while it is true, further checks return without measuring.
     */
    private boolean killPending = false;
    private RegisterController accountInfo;
    private PushConfig2 config;
    /**
     * Elapsed-realtime at construction, used to measure how long the process has been running.
     */
    private long startTime;
    private Timer scheduler;

    public MemoryCheckImpl(ReporterCenter eventSender, PushConfig2 config, RegisterController accountInfo, Timer handleThread) {
        this.eventSender = eventSender;
        this.startTime = SystemClock.elapsedRealtime();
        this.config = config;
        this.accountInfo = accountInfo;
        this.scheduler = handleThread;
    }

    @Override // app.push.MemoryCheck
    public void check() {
        // The configured minutes become milliseconds: 5 becomes 300000.
        checkMemory(System.currentTimeMillis(), this.config.getAppLaunchConfigTime() * 60000, this.config.getEngineMaxMemoryConfig());
    }

    public void checkMemory(long time, long appLaunchConfigTime, int maxMemorySize) {
        boolean isCheckMemory = DependencyManager.getInstance().getServerConfig().isNeedCheckEngineMemory();
        Logger2.d("MemoryCheckImpl", "isCheckMemory=" + isCheckMemory);
        if (isCheckMemory) {
            Logger2.d("MemoryCheckImpl", "checkMemoryTime: time=" + time + " ,appLaunchConfigTime" + appLaunchConfigTime + " ," + maxMemorySize);
            if (this.killPending) {
                Logger2.d("MemoryCheckImpl", "mIsReadyKill is true");
            } else if (appLaunchConfigTime >= 0 && maxMemorySize >= 0) {
                if (SystemClock.elapsedRealtime() - this.startTime < appLaunchConfigTime) {
                    Logger2.d("MemoryCheckImpl", "应用运行时间未满足要求内存检测条件，应用运行时间为：" + (SystemClock.elapsedRealtime() - this.startTime));
                } else if (DateUtils2.isCheckTime(time)) {
                    Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                    Debug.getMemoryInfo(memoryInfo);
                    // getTotalPss is in kilobytes, and integer division by 1024 gives whole
                    // megabytes. For example, 307,199 KB gives 299 MB, which passes a 300 MB limit
                    // because only a strictly larger value triggers the kill.
                    long totalPss = (long) (memoryInfo.getTotalPss() / 1024);
                    Logger2.d("MemoryCheckImpl", "当前应用的内存为" + totalPss + "MB");
                    if (maxMemorySize < totalPss) {
                        Logger2.d("MemoryCheckImpl", "currentMemorySize is more than " + maxMemorySize);
                        try {
                            Logger2.d("MemoryCheckImpl", " >> KillProcessCommand << execute after 2 seconds, because memory is more than " + maxMemorySize);
                            this.killPending = true;
                            HashMap<String, String> params = new HashMap<>();
                            params.put("kill_time", String.valueOf(System.currentTimeMillis()));
                            params.put("kill_memory", String.valueOf(totalPss));
                            params.put("client_id", this.accountInfo.getClientId());
                            // The report is issued before the kill is scheduled, so the kill time,
                            // memory size and client id are handed off while the process is still
                            // alive.
                            this.eventSender.report(new OfflineMessage("00177|050", params, true));
                            this.scheduler.schedule(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    MemoryCheckImpl.this.killPending = false;
                                    Process.killProcess(Process.myPid());
                                }
                            }, 2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
