/*
 * Process-wide holder of the current strategy. The strategy is built from the device country on
 * first getInstance and rebuilt by refreshStrategy. Every other method forwards to it, and null
 * maps are dropped before they reach it.
 */
package push.security;

import android.content.Context;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.Map;

import app.util2.DeviceInfo;

public class SecurityStrategyManager {

    /**
     * The holder class loads on first getInstance, so the manager and its strategy are created
     * then, once, under the JVM's class-initialisation locking.
     */
    private static class InstanceHolder {
        private static final SecurityStrategyManager instance = new SecurityStrategyManager();
    }

    public static SecurityStrategyManager getInstance() {
        return InstanceHolder.instance;
    }

    private SecurityStrategy strategy;

    private SecurityStrategyManager() {
        strategy = SecurityStrategyFactory.createStrategy(DeviceInfo.getCountry());
    }

    public void addDeviceIds(Map<String, String> paramMap) {
        if (paramMap == null) {
            return;
        }
        // Passes the core controller's context, since this method takes none from the caller.
        strategy.addDeviceIds(PushCoreController.getInstance().getContext(), paramMap);
    }

    public boolean isClickReportAllowed() {
        return strategy.isClickReportAllowed();
    }

    public boolean isAdReportAllowed() {
        return strategy.isAdReportAllowed();
    }

    public String replaceDevicePlaceholders(Context context, String url, String tid) {
        return strategy.replaceDevicePlaceholders(context, url, tid);
    }

    public String replaceAdPlaceholders(Context context, String url, HashMap<String, String> paramMap, String tid) {
        return strategy.replaceAdPlaceholders(context, url, paramMap, tid);
    }

    /**
     * 刷新安全策略
     * 按当前国家码重新创建策略实例
     */
    public synchronized void refreshStrategy() {
        // Reads the country and the server mapping again, so a change in either takes effect from
        // here on.
        strategy = SecurityStrategyFactory.createStrategy(DeviceInfo.getCountry());
    }

    public void fillDeviceInfo(Context context, Map<String, String> paramMap, boolean isImei) {
        if (paramMap == null) {
            return;
        }
        strategy.fillDeviceInfo(context, paramMap, isImei);
    }
}
