/*
 * Decides whether an installed package has been used since install by searching the system usage
 * statistics backwards in 30-day windows. lastUseTimes caches results per package, and
 * minQueryTime and maxQueryTime record the span already queried so overlapping windows are not
 * fetched twice. onAppActive and onAppRemove update that cache from outside. isActive is the entry
 * point that combines installation state, install time and the window search. The instance holds
 * mutable state with no locking.
 */
package app.util;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.List;

import app.push.DependencyManager;
import app.push.DeviceInfoProvider;
import app.util2.DateUtils2;
import app.util2.Logger2;

public class AppUsageStatsManager {
    private static final String TAG = "AppUsageStatsManager";
    private DeviceInfoProvider settings;
    /**
     * Bounds of the span already queried. They start inverted, so the first query always runs.
     */
    private long minQueryTime = Long.MAX_VALUE;
    private long maxQueryTime = Long.MIN_VALUE;
    private HashMap<String, Long> lastUseTimes = new HashMap<String, Long>();

    public AppUsageStatsManager(DeviceInfoProvider settings) {
        this.settings = settings;
    }

    /**
     * Returns the last use time of pkg, 0 when nothing is known, or -1 when a fresh query found no
     * record for pkg. A cached value wins: it is returned unless it is older than startTime, in
     * which case the result is 0.
     */
    private long queryLastUseTime(Context context, long startTime, long endTime, String pkg) {
        Long cachedLastUseTime = this.lastUseTimes.get(pkg);
        if (cachedLastUseTime != null) {
            Logger2.v(TAG, "getLastUseTimeInner pkg= ", pkg, "  内存缓存 = ", DateUtils2.formatTime(cachedLastUseTime));
            if (startTime > cachedLastUseTime.longValue()) {
                return 0;
            }
            return cachedLastUseTime.longValue();
        } else if (startTime < this.minQueryTime || endTime > this.maxQueryTime) {
            // 只查询已查询时间段之外的部分
            if (startTime < this.minQueryTime && endTime <= this.maxQueryTime && endTime > this.minQueryTime) {
                // Only one side is trimmed. With [100, 200] already covered, a window [50, 150]
                // becomes [50, 100] and [150, 300] becomes [200, 300]; a window enclosing the
                // whole span is queried in full.
                endTime = this.minQueryTime;
            } else if (startTime >= this.minQueryTime && startTime < this.maxQueryTime && endTime > this.maxQueryTime) {
                startTime = this.maxQueryTime;
            }
            if (startTime > endTime) {
                return 0;
            }
            long ret = -1;
            try {
                long lastTimeUsed;
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
                // Interval code 4 is UsageStatsManager.INTERVAL_BEST. Every package in the result
                // updates the cache with its latest use time, not only pkg, so later lookups for
                // other packages can be answered from memory.
                List<UsageStats> states = usageStatsManager.queryUsageStats(4, startTime, endTime);
                if (states != null) {
                    lastTimeUsed = states.size();
                    for (int i = 0; i < lastTimeUsed; i++) {
                        UsageStats us = states.get(i);
                        Long lu = this.lastUseTimes.get(us.getPackageName());
                        if (lu == null) {
                            this.lastUseTimes.put(us.getPackageName(), Long.valueOf(us.getLastTimeUsed()));
                        } else {
                            this.lastUseTimes.put(us.getPackageName(), Long.valueOf(Math.max(lu.longValue(), us.getLastTimeUsed())));
                        }
                        if (TextUtils.equals(pkg, us.getPackageName())) {
                            ret = Math.max(ret, us.getLastTimeUsed());
                        }
                    }
                }
                // The covered span is widened on success, on exceptions and on thrown errors
                // alike, so a failed range is not queried again.
                this.minQueryTime = Math.min(startTime, this.minQueryTime);
                this.maxQueryTime = Math.max(endTime, this.maxQueryTime);
                return ret;
            } catch (Exception e) {
                this.minQueryTime = Math.min(startTime, this.minQueryTime);
                this.maxQueryTime = Math.max(endTime, this.maxQueryTime);
                return 0;
            } catch (Throwable th) {
                this.minQueryTime = Math.min(startTime, this.minQueryTime);
                this.maxQueryTime = Math.max(endTime, this.maxQueryTime);
                throw th;
            }
        } else {
            // The window lies inside the covered span and pkg was never seen there, so it counts
            // as unused without a new query.
            return 0;
        }
    }

    /**
     * Reads the first install time from the package info, or 0 when the info is missing or the
     * lookup throws.
     */
    private long queryInstallTime(String pkg) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = DependencyManager.getInstance().getCoreSettings().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            Logger2.errorWithCause(TAG, "queryAppInstallTime package info is error", e);
        }
        long ins;
        if (packageInfo != null) {
            ins = packageInfo.firstInstallTime;
        } else {
            Logger2.v(TAG, "queryAppInstallTime package info is null");
            ins = 0;
        }
        return ins;
    }

    /**
     * Walks back from now, rounded down to a whole second, in windows of 2592000000 ms (30 days),
     * clamping the last window at firstInstallTime. It returns the first use time above 100, or 0
     * once a window reaches the install time or after 25 windows.
     */
    public long queryActiveTime(Context c, long firstInstallTime, String pkg) {
        long now = (System.currentTimeMillis() / 1000) * 1000;
        int i = 0;
        while (true) {
            long endTime = now - 2592000000L;
            if (endTime < firstInstallTime) {
                endTime = firstInstallTime;
            }
            long lastUseTime = queryLastUseTime(c, endTime, now, pkg);
            if (lastUseTime > 100) {
                return lastUseTime;
            }
            if (endTime == firstInstallTime) {
                return 0;
            }
            i++;
            // For an app installed 40 days ago, the first window covers 0 to 30 days back. If that
            // is empty, the second covers 30 to 40 days back, and the search then ends at the
            // install time.
            if (((long) i) <= 24) {
                now = endTime;
            } else {
                return 0;
            }
        }
    }

    /**
     * A package is active when it is installed or whitelisted for the current user and was used at
     * or after the recorded install time. Use times of 100 or less count as no use.
     */
    public boolean isActive(String pkg) {
        int userId = PushInterfaceManager.getInstance().getMyUserId();
        boolean isInstalled = this.settings.isAppInstalledOrInWhitelist(pkg, userId);
        if (!isInstalled) {
            Logger2.v(TAG, "isActive pkg= ", pkg, "  isInstall = ", Boolean.valueOf(isInstalled));
            return false;
        }
        long firstInstallTimeOld = queryInstallTime(pkg);
        Logger2.v(TAG, "isActive pkg= ", pkg, "  firstInstallTimeOld = ", DateUtils2.formatTime(firstInstallTimeOld));
        long activeTime = queryActiveTime(PushCoreController.getInstance().getContext(), firstInstallTimeOld, pkg);
        Logger2.v(TAG, "isActive pkg= ", pkg, "  activeTime = ", DateUtils2.formatTime(activeTime));
        if (activeTime < firstInstallTimeOld || activeTime <= 100) {
            return false;
        }
        return true;
    }

    /**
     * Overwrites the cached time even if it is older than the stored one. Empty names and times of
     * 0 or less are only logged.
     */
    public void onAppActive(String pkg, long activeTime) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.v("onAppActive pkg isempty ");
        } else if (activeTime <= 0) {
            Logger2.v("onAppActive activeTime = ", Long.valueOf(activeTime));
        } else {
            this.lastUseTimes.put(pkg, Long.valueOf(activeTime));
        }
    }

    public void onAppRemove(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            Logger2.v("AppUsageStatsManager", "onAppRemove pkg isempty ");
        } else {
            this.lastUseTimes.remove(pkg);
        }
    }
}
