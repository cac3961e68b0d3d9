/*
 * Decides whether to refresh the connection configuration once the network is up and registration
 * credentials exist. It compares the time since the last stored refresh with an interval in days
 * taken from server config. An update is scheduled only when that interval has passed and the
 * frequency limiter allows it. Local control config for all apps is requested afterwards, whether
 * or not the update was scheduled.
 */
package app.push.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.push.PushTask;
import com.vivo.push.cache.ServerConfigManagerImpl;

import app.push.DependencyManager;
import push.message.PushCommand;
import app.request.ConnectConfigManager;
import app.notification2.LocalControlConfigManager;
import frequency.FrequencyStrategy;
import app.util2.CollectionUtils;
import app.util2.Logger2;
import app.util2.NetUtils;

/**
 * 更新连接接口相关配置.
 *
 */
class ConnectConfigUpdateTask extends PushTask
{
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY_MILL_SECONDS = 24 * 60 * 60 * 1000;

    ConnectConfigUpdateTask(PushCommand command)
    {
        super(command);
    }

    @Override
    protected void execute(PushCommand command)
    {
        if (!NetUtils.isNetworkConnected(context))
        {
            Logger2.debug(ConnectConfigUpdateTask.class.getSimpleName(), "abort update config, for network not connected.");
            return;
        }

        if (!DependencyManager.getInstance().getSessionManager().hasValidCredentials())
        {
            Logger2.debug(ConnectConfigUpdateTask.class.getSimpleName(), "abort update config, for basic params for register is null.");
            return;
        }

        // The interval comes from server config key CST in whole days; missing, unparsable, zero
        // or negative values all fall back to 1.
        String intervalClientConfig = ServerConfigManagerImpl.getInstance(context).getValueByKey("CST");
        int intervalDays = 1;
        if (!TextUtils.isEmpty(intervalClientConfig))
        {
            try
            {
                intervalDays = Integer.parseInt(intervalClientConfig);
            }
            catch (NumberFormatException e1)
            {
                e1.printStackTrace();
            }
        }
        if (intervalDays <= 0)
        {
            intervalDays = 1;
        }

        SharedPreferences pushPrefs = context.getSharedPreferences("com.vivo.push", Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, so a first run always exceeds the interval.
        long lastRefreshTime = pushPrefs.getLong("com.bbk.push.ikey.LAST_REFRESH_TIME", 0);
        long curTime = System.currentTimeMillis();
        long timeGap = lastRefreshTime - curTime;

        // Taking the absolute gap also triggers a refresh when the stored time lies further in the
        // future than the interval.
        long absGap = Math.abs(timeGap);
        // With CST 3 the interval is 3 × 86,400,000 = 259,200,000 ms; the product is computed as
        // long because the constant is long.
        long configRefreshInterval = intervalDays * DAY_MILL_SECONDS;
        if (absGap > configRefreshInterval)
        {
            // Scheduling needs FrequencyStrategy.tryIncrease(5) to return true; otherwise only a
            // warning is logged.
            boolean mayUpdate = FrequencyStrategy.getInstance().tryIncrease(5);
            if (mayUpdate)
            {
                ConnectConfigManager.getInstance().scheduleUpdate();
            }
            else
            {
                Logger2.warn(ConnectConfigUpdateTask.class.getSimpleName(), "retry request too much");
            }
        }
        else
        {
            String info = "获取配置时间间隔未到。(上次获取配置在" + CollectionUtils.formatTime(lastRefreshTime) +
                    " ；下次获取配置在" + CollectionUtils.formatTime(lastRefreshTime + configRefreshInterval) +
                    "；当前间隔为：" + intervalDays + "天)";
            Logger2.debug(ConnectConfigUpdateTask.class.getSimpleName(), info);
            Logger2.toast(context, info);
        }

        // Runs after both branches above, but not when the network or credential checks returned
        // early.
        LocalControlConfigManager.getInstance().requestAllApps(false);
    }

}
