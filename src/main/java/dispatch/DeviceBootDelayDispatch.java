/*
 * Holds back a message after a boot in which the system version changed, for apps on a configured
 * list, until a delay window measured from boot runs out. checkDelayDispatch runs a chain of early
 * exits that return 0, which lets the message through. Only when every check passes does it return
 * 6001 and arm a ClockingManager task that calls distributeLocalMessages when the window closes.
 * The task id is static, so all instances share one pending task.
 */
package dispatch;

import android.os.SystemClock;
import android.text.TextUtils;

import app.crypto.ClockingManager;
import app.push.PushConfig;
import app.push.config.PushConfig2;
import app.util2.Logger2;

import com.vivo.push.docking.MessageStore;

/**
 * 开机延时分发
 */
class DeviceBootDelayDispatch
{
    /**
     * -1 means no task is recorded. The id is not reset when the task runs; only the next schedule
     * replaces it.
     */
    private static volatile int delayTaskId = -1;

    private PushConfig dispatchHelper;

    private PushConfig2 config;

    public DeviceBootDelayDispatch(PushConfig dispatchHelper, PushConfig2 config)
    {
        this.dispatchHelper = dispatchHelper;
        this.config = config;
    }

    private void scheduleDelayTask(long delayTime)
    {
        // Cancelling first keeps one pending wake-up, so each new interception moves the timer
        // instead of stacking callbacks.
        if (-1 != delayTaskId)
        {
            Logger2.d("DeviceBootDelayDispatch", " 本地已有延时任务，先清理 " + delayTaskId);
            ClockingManager.getInstance().cancelTask(delayTaskId);
        }

        // The trigger time is the wall clock plus the remaining window. For example, 180000 ms
        // left schedules the task 180000 ms from now.
        delayTaskId = ClockingManager.getInstance().scheduleTask(new ClockingManager.ClockTask(
                System.currentTimeMillis() + delayTime)
        {
            @Override
            protected void execute()
            {
                // 延时窗口结束，通知继续分发
                dispatchHelper.distributeLocalMessages();
            }
        });
    }

    private synchronized int checkDelayDispatch(String appId)
    {
        int delayDispatch = 0;
        Logger2.d("DeviceBootDelayDispatch", " appid = " + appId);

        if (TextUtils.isEmpty(appId))
        {
            Logger2.d("DeviceBootDelayDispatch", " checkDelayDispatchMsg appid is empty ");
            return delayDispatch;
        }

        if (null == dispatchHelper || null == config)
        {
            Logger2.d("DeviceBootDelayDispatch", " init error mPushRely is empty or mIMonitorConfig is empty ");
            return delayDispatch;
        }

        // 版本没变化，不是升级重启不进重启列表
        boolean sameVersion = dispatchHelper.isSystemVersionMatched();
        if (sameVersion)
        {
            Logger2.d("DeviceBootDelayDispatch", "System version unchanged  ");
            return delayDispatch;
        }

        // 判断时间窗口
        long elapsedRealtime = config.getDelayDistributionTime() - SystemClock.elapsedRealtime();
        // The remaining window is the configured boot-relative deadline minus the time since boot.
        // For example, 300000 - 120000 = 180000 ms left; a negative result means the window is
        // over.
        if (0 > elapsedRealtime)
        {
            Logger2.d("DeviceBootDelayDispatch", " elapsedRealtime more than DDT  ");
            return delayDispatch;
        }

        long appIdLong = -1L;
        try
        {
            // A non-numeric id stays -1 and is looked up in the list as that value.
            appIdLong = Long.parseLong(appId);
        } catch (Exception ex)
        {
            // 非数字的appid保持为-1
        }

        // 判断appid是否在延时分发列表中
        boolean delayDistributionApplication = config.getDelayDistributionApplicationList().contains(appIdLong);
        if (!delayDistributionApplication)
        {
            Logger2.d("DeviceBootDelayDispatch", " appid no longer on the list ");
            return delayDispatch;
        }

        // 拦截
        delayDispatch = 6001;
        // 版本有变化且仍在延时窗口期内，启动定时器，到期后继续分发
        if (!sameVersion && elapsedRealtime >= 0 && delayDistributionApplication)
        {
            scheduleDelayTask(elapsedRealtime);
        }
        return delayDispatch;
    }

    public DelayResult dispatch(MessageStore.StoredMessage message)
    {
        // The message's source package value is passed in as the app id.
        int delay = checkDelayDispatch(message.getSourcePackage());
        return new DelayResult(delay > 0, false, delay);
    }
}
