/*
 * Tracks a virtual SIM status supplied through setVirtualSimStatus and reacts when it changes. A
 * change stores the new status, marks a report as pending, and on a background thread compares the
 * session's recorded virtual-SIM flag with isVirtualSimActive. When the two differ it starts a new
 * session and sends a state command. reportVirtualSimNet sends the pending report once, as an
 * offline message carrying status, SIM states, network type and versions, and clears the pending
 * flag.
 */
package app.request;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.vivo.push.restructure.PushCoreController;

import java.lang.reflect.Method;
import java.util.HashMap;

import app.push.DependencyManager;

import app.util2.NetUtils;
import app.util2.CollectionUtils;
import app.util2.DeviceInfo;
import app.util2.Logger2;

import app.message.OfflineMessage;
import app.register.RegisterController;
import app.push.command2.PushStateInfo;
import app.report6.ReportManager;
import ad.util.MqttAction;
import registrar.PushRegistrar;
import app.util2.ThreadPools;

public class VirtualSimNetManager {

    private static final String TAG = "VirtualSimNetManager";
    /**
     * Starts at 0; only the value 1 can make isVirtualSimActive true.
     */
    private int virtualSimStatus = 0;
    /**
     * Set by a status change and cleared by reportVirtualSimNet, so each change produces at most
     * one report.
     */
    private boolean needReport = false;

    public static VirtualSimNetManager getInstance() {
        return InstanceHolder.instance;
    }

    private boolean isVsimEnabled() {
        // The property defaults to "0"; only the exact value "1" counts as enabled.
        return "1".equals(CollectionUtils.getSystemProperty("gsm.radio.vivo.vsimenable1", "0"));
    }

    // Starts a new session when the virtual SIM state differs from the one the session was set up with.
    private void reconnectOldStatus() {
        Context context = PushCoreController.getInstance().getContext();
        if (context != null) {
            RegisterController rm = DependencyManager.getInstance().getSessionManager();
            Logger2.debugConcat(TAG, "reconnect old status:", rm.isVirtualSimNet());
            Logger2.recordLog(context, "reconnect old status:" + rm.isVirtualSimNet());
            // For example, a session set up as virtual-SIM while the status has since become 0
            // gives a mismatch and forces a new session.
            if (rm.isVirtualSimNet() != isVirtualSimActive()) {
                MqttAction.getInstance(context).newSession();
                PushStateInfo stateInfo = new PushStateInfo();
                PushRegistrar.sendCommand(context, context.getPackageName(), stateInfo);
            }
        }
    }

    private static int getSimState(Context context, int slotId) {
        // "phone" is the value of Context.TELEPHONY_SERVICE; the method returns 0 when there is no
        // manager or any call fails.
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        if (tm == null) {
            return 0;
        } else {
            try {
                // API 26 and above use the public per-slot getSimState(int); older releases reach
                // the same method by reflection and parse the result from its string form.
                if (Build.VERSION.SDK_INT >= 26) {
                    return tm.getSimState(slotId);
                } else {
                    Method m = tm.getClass().getMethod("getSimState", new Class[]{Integer.TYPE});
                    m.setAccessible(true);
                    return Integer.parseInt(String.valueOf(m.invoke(tm, new Object[]{slotId})));
                }
            } catch (Exception e) {
                Logger2.error(TAG, e.getMessage());
                return 0;
            }
        }
    }

    public void scheduleReconnect() {
        ThreadPools.executeAsync(new Runnable() {
            @Override
            public void run() {
                reconnectOldStatus();
            }
        });
    }

    public boolean isVirtualSimActive() {
        Context context = PushCoreController.getInstance().getContext();
        // All five must hold: status 1, slot 0 reporting 1 (TelephonyManager.SIM_STATE_ABSENT),
        // slot 1 reporting 5 (SIM_STATE_READY), a network type other than Wi-Fi, and the property
        // enabled.
        return this.virtualSimStatus == 1 && getSimState(context, 0) == 1 && getSimState(context, 1) == 5 && NetUtils.TYPE_WIFI != NetUtils.getNetworkTypeCode(context) && isVsimEnabled();
    }

    public void reportVirtualSimNet() {
        Context context = PushCoreController.getInstance().getContext();
        Logger2.debugConcat(TAG, "reportVirtualSimNet:", needReport);
        if (context != null && needReport) {
            // Cleared before the message is built, so repeated calls send nothing until the status
            // changes again; with a null context the report stays pending.
            needReport = false;
            RegisterController rm = DependencyManager.getInstance().getSessionManager();
            // A missing session manager gives an empty client id rather than skipping the report.
            String clientId = rm == null ? "" : rm.getClientId();
            HashMap<String, String> params = new HashMap<>();
            params.put("vnet_status", String.valueOf(virtualSimStatus));
            params.put("sim1_s", String.valueOf(getSimState(context, 0)));
            params.put("sim2_s", String.valueOf(getSimState(context, 1)));
            params.put("sim2_type", CollectionUtils.getSystemProperty("gsm.radio.vivo.vsimenable1", "0"));
            params.put("net_type", String.valueOf(NetUtils.getNetworkTypeCode(context)));
            params.put("os_version", DeviceInfo.getOsVersion());
            params.put("sdk_version", String.valueOf(6800L));
            params.put("client_id", clientId);
            Logger2.recordLog(context, "NET_VNET report:" + params);
            OfflineMessage message = new OfflineMessage("00053|050", params);
            ReportManager.getInstance().reportOffline(context, message);
        }
    }

    public void setVirtualSimStatus(int status) {
        Logger2.debugConcat(TAG, "setVirtualSimStatus ==> ", status, ", old status:", this.virtualSimStatus);
        // A repeated value does nothing: 0 to 1 marks a report and schedules a reconnect check,
        // while 1 to 1 is ignored.
        if (this.virtualSimStatus != status) {
            this.virtualSimStatus = status;
            needReport = true;
            scheduleReconnect();
        }
    }

    private static class InstanceHolder {
        private static final VirtualSimNetManager instance = new VirtualSimNetManager();
    }

    private VirtualSimNetManager() {
    }
}
