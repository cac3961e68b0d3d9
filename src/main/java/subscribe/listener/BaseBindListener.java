/*
 * Common base for the subscribe and unsubscribe result callbacks. On failure it builds a parameter
 * map with device and version data, the error code, and the item's app, key, package and user. It
 * sends that map as a report event, then dispatches the result. On success it only dispatches.
 * Dispatch runs on the common thread pool and reaches every non-null callback in the registry's
 * dispatcher cache. Subclasses supply only the action label and wrap their own handling around the
 * super calls.
 */
package subscribe.listener;

import android.os.Build;

import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.connect.ResultCallback;
import app.model.SubscribeItem;
import app.push.DependencyManager;
import app.push.ListenerRegistry;
import app.util2.CollectionUtils;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.ThreadPools;
import app.report.ReporterCenter;
import app.message.ReportMsgFactory;
import app.message.OfflineMessage;

public abstract class BaseBindListener implements ResultCallback<SubscribeItem> {
    /**
     * Size of the request this listener answers, reported as sub_quantity; it stays 1 when the
     * no-argument constructor is used.
     */
    protected int quantity = 1;

    /**
     * Label written as sub_action in the failure report, such as subscribe_alias or
     * unsubscribe_app.
     */
    protected abstract String getAction();

    public BaseBindListener() {
    }

    public BaseBindListener(int quantity) {
        this.quantity = quantity;
    }

    /**
     * A null item is logged and skipped, so no report is sent. The package from getExtra() is used
     * both to look up the client SDK version and as the package field. sysUserId carries the
     * item's type.
     */
    private void reportFailure(SubscribeItem item, String action, String code) {
        if (item == null) {
            Logger2.log("reportSubFail= ：" + " subscribeItem isempty ");
            return;
        }
        Map<String, String> params = new HashMap<>();
        String pkg = item.getExtra();
        long clientCode = CollectionUtils.getClientSdkVersion(PushCoreController.getInstance().getContext(), pkg);
        params.put("client_id", DependencyManager.getInstance().getChannelManager().getClientId());
        params.put("an", Build.VERSION.RELEASE);
        params.put("os_version", DeviceInfo.getOsVersion());
        params.put("core_ver", String.valueOf(6800L));
        params.put("clientsdk_ver", String.valueOf(clientCode));
        params.put("error_code", code);
        params.put("app_id", item.getTag());
        params.put("appkey", item.getKey());
        params.put("package", pkg);
        params.put("sysUserId", String.valueOf(item.getType()));
        params.put("sub_quantity", String.valueOf(quantity));
        params.put("sub_action", action);
        Logger2.log("reportSubFail=：  params= " + params);
        OfflineMessage message = ReportMsgFactory.createEvent("00145|050", params, false);
        ReporterCenter.getInstance().report(message);
    }

    @Override
    public void onFailure(final int errorNumber, final SubscribeItem item) {
        // The report is sent on the caller's thread before dispatch is scheduled, so it goes out
        // even when no callbacks are registered.
        reportFailure(item, getAction(), String.valueOf(errorNumber));
        // Dispatch is asynchronous, so the caller returns before any callback runs. The callback
        // list is read when the task runs, not when it is scheduled.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                List<ResultCallback<SubscribeItem>> mSubListeners = ListenerRegistry.getInstance().getDispatcherCache().getItems();
                // A null or empty list means there is nothing to notify, and null entries are
                // skipped.
                if (mSubListeners != null && mSubListeners.size() > 0) {
                    for (ResultCallback listener : mSubListeners) {
                        if (listener != null) {
                            listener.onFailure(errorNumber, item);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(final int num, final SubscribeItem item) {
        // Success sends no report; it only fans out to the registered callbacks, the same way
        // failure does.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                List<ResultCallback<SubscribeItem>> mSubListeners = ListenerRegistry.getInstance().getDispatcherCache().getItems();
                if (mSubListeners != null && mSubListeners.size() > 0) {
                    for (ResultCallback listener : mSubListeners) {
                        if (listener != null) {
                            listener.onSuccess(num, item);
                        }
                    }
                }

            }
        });
    }
}
