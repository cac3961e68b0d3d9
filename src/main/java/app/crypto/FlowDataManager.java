/*
 * Collects per-app network traffic reports and hands them to PushInterfaceManager.sendFlowData on
 * one dedicated background thread. reportFlow and reportFlowType build a FlowDataItem through
 * buildFlowData, stamping it with a day timestamp, user id, byte count and current network type.
 * They then set the installed flag to 0 or 1 respectively and post the item to the handler. The
 * private constructor of the lazily created singleton starts the thread once, so reports are sent
 * one at a time in the order they were posted.
 */
package app.crypto;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.Calendar;

import app.model.FlowDataItem;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.NetUtils;

import com.vivo.push.PushInterfaceManager;

/**
 * 流量统计
 */
public class FlowDataManager {
    /**
     * Started in the constructor and never quit here, so it lives as long as the process.
     */
    private HandlerThread thread = null;
    private Handler handler = null;

    private static class InstanceHolder {
        private static FlowDataManager instance = new FlowDataManager();
    }

    public static FlowDataManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Carries one item from the reporting thread to the handler thread; a null item is only
     * logged, never sent.
     */
    private class SendFlowTask implements Runnable {
        private FlowDataItem flowDataItem;

        @Override
        public void run() {
            if (flowDataItem != null) {
                PushInterfaceManager.getInstance().sendFlowData(flowDataItem);
            } else {
                Logger2.error("FlowDataManager", "mFlowDataItem == null");
            }
        }

        private SendFlowTask(FlowDataItem flowDataItem) {
            this.flowDataItem = flowDataItem;
        }
    }

    /**
     * Network code 2 is stored as "1". Any other code stores the network type name from
     * getNetworkTypeName.
     */
    public FlowDataItem buildFlowData(String pkgName, int userId, long flow, Context context) {
        FlowDataItem flowDataItem = new FlowDataItem();
        flowDataItem.setPackageName(pkgName);
        flowDataItem.setDate(getTodayMillis());
        flowDataItem.setUserId(userId);
        flowDataItem.setDataBytes(flow);
        // Read at build time, so the item records the network active when the report was made, not
        // when it is sent.
        flowDataItem.setNetworkType(getNetworkType(context));
        return flowDataItem;
    }

    /** The key that a flow row of the current network is stored under, as described above. */
    public String getNetworkType(Context context) {
        // When NetUtils reports its TYPE_WIFI code the fixed key "1" is used, so those rows share
        // one key whatever DeviceInfo would name the network; any other code falls back to the
        // name lookup.
        return NetUtils.getNetworkTypeCode(context) == NetUtils.TYPE_WIFI ? "1" : getNetworkTypeName(context);
    }

    public String getNetworkTypeName(Context context) {
        String networkTypeName = DeviceInfo.getNetworkTypeName(context);
        return networkTypeName;
    }

    public long getTodayMillis() {
        Calendar todayStart = Calendar.getInstance();
        // Calendar fields 11 to 14 of the current local time are reset to zero before the epoch
        // milliseconds are taken, so calls that differ only in those fields return the same value.
        todayStart.set(11, 0);
        todayStart.set(12, 0);
        todayStart.set(13, 0);
        todayStart.set(14, 0);
        return todayStart.getTimeInMillis();
    }

    public void reportFlow(String pkgName, int userId, long dataBytes, Context context) {
        // Reports are dropped with a log line when the context is null or the package name is null
        // or empty.
        if (handler != null && context != null && !TextUtils.isEmpty(pkgName)) {
            // Traffic of the push service's own package is skipped without any log.
            if (!pkgName.equals("com.vivo.pushservice")) {
                FlowDataItem flowDataItem = buildFlowData(pkgName, userId, dataBytes, context);
                // Installed flag 0 is what separates these reports from reportFlowType, which
                // sends 1 with otherwise identical data.
                flowDataItem.setInstalled(0);
                FlowDataManager.SendFlowTask task = new FlowDataManager.SendFlowTask(flowDataItem);
                handler.post(task);
            }

        } else {
            Logger2.error("FlowDataManager", "sendDataStatics mHandler == null || context == null");
        }
    }

    public void reportFlowType(String pkgName, int userId, long dataBytes, Context context) {
        if (handler != null && context != null && !TextUtils.isEmpty(pkgName)) {
            if (!pkgName.equals("com.vivo.pushservice")) {
                FlowDataItem flowDataItem = buildFlowData(pkgName, userId, dataBytes, context);
                flowDataItem.setInstalled(1);
                flowDataItem.setUserId(userId);
                FlowDataManager.SendFlowTask task = new FlowDataManager.SendFlowTask(flowDataItem);
                handler.post(task);
            }

        } else {
            Logger2.error("FlowDataManager", "sendDataStatics mHandler == null || context == null");
        }
    }

    /**
     * The first getInstance call starts the thread; getLooper waits until the thread's looper
     * exists, so the handler can be bound right away.
     */
    private FlowDataManager() {
        thread = new HandlerThread("FlowDataManager");
        thread.start();
        handler = new Handler(thread.getLooper());
    }


}
