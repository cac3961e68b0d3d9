/*
 * Forwards push long-link events (socket connect, socket disconnect, heartbeat success and
 * heartbeat failure) to the system by reflectively calling vPushLongLinkStateChanged on
 * ActivityManager with a Bundle and an event type: 1 for connect, 0 for disconnect, 2 for both
 * heartbeat outcomes. Each listener callback drops null input, checks through a cached lookup that
 * the method exists, then hands the work to the handler timer with zero delay, so building the
 * bundle and the reflective call happen there rather than in the callback. The outcome of the
 * first system call is saved in preferences as the heartbeat-sync success flag that
 * AlarmAlignControl reads before writing its alarm setting.
 */
package push.control;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.vivo.push.restructure.PushCoreController;

import app.heartbeat.HeartbeatListener;
import app.platform.NetworkUtil;
import app.push.DependencyManager;
import app.system.SystemStateCallback;
import app.timer.TimerManager;
import app.util2.Logger2;

import net.selrilin.HeartbeatInfo;

import java.lang.reflect.Method;
import java.net.Socket;

public class FrozeCallbackImpl implements HeartbeatListener, SystemStateCallback {
    private static final String TAG = "FrozeCallbackImpl";
    /**
     * Null until the first systemSupported call; reads and writes happen inside that synchronized
     * method.
     */
    private Boolean mSystemSupported = null;
    /**
     * Null until the first sendToSystem finishes; only that first outcome, success or failure, is
     * ever recorded.
     */
    private Boolean mLastCallResult = null;

    //系统兼容性判断
    private synchronized boolean systemSupported() {
        // Once cached, no further reflection is done, so an absent method stays false for this
        // object's life.
        if (mSystemSupported != null) {
            return mSystemSupported;
        }
        try {
            Method method;
            Class clazz = ActivityManager.class;
            // Class.getMethod throws NoSuchMethodException when the method is absent, so the catch
            // below is what yields false.
            method = clazz.getMethod("vPushLongLinkStateChanged", Bundle.class, int.class);
            mSystemSupported = method != null;
        } catch (Exception e) {
            Logger2.w(TAG, "sync vPush netInfo to system frozen error, " + e.toString());
            mSystemSupported = false;
        }
        return mSystemSupported;
    }

    private void sendHeartBeatFail(final HeartbeatInfo hbInfo) {
        final Bundle bundle = new Bundle();
        bundle.putLong("eventTime", System.currentTimeMillis());
        // Both heartbeat bundles carry the same keys; they differ only in hbConnectStatus.
        bundle.putLong("hbTime", hbInfo.getCurHbInterval());
        bundle.putBoolean("hbConnectStatus", false);
        bundle.putBoolean("hbIsStable", hbInfo.isStable());
        Logger2.d(TAG, "onHeartBeatFail " + hbInfo.toString());
        sendToSystem(bundle, 2);
    }

    private void sendHeartBeatSuccess(final HeartbeatInfo hbInfo) {
        final Bundle bundle = new Bundle();
        bundle.putLong("eventTime", System.currentTimeMillis());
        bundle.putLong("hbTime", hbInfo.getCurHbInterval());
        bundle.putBoolean("hbConnectStatus", true);
        bundle.putBoolean("hbIsStable", hbInfo.isStable());
        Logger2.d(TAG, "onHeartBeatSuccess " + hbInfo.toString());
        sendToSystem(bundle, 2);
    }

    private void sendSocketConnect(Socket socket) {
        // Repeats the null check that onSocketConnect already made before scheduling.
        if (socket == null) {
            Logger2.w(TAG, "onSocketConnectASync。 socket is null");
            return;
        }

        final String netId = NetworkUtil.getNetworkId();
        final int netType = NetworkUtil.getNetTypeCode();
        final String localAddress = socket.getLocalAddress().getHostAddress();
        final int localPort = socket.getLocalPort();
        // Stays empty when the socket has no remote InetAddress, as Socket.getInetAddress returns
        // null for an unconnected socket.
        String tmpRemoteAddress = "";
        if (socket.getInetAddress() != null) {
            tmpRemoteAddress = socket.getInetAddress().getHostAddress();
        }

        final String remoteAddress = tmpRemoteAddress;
        final int remotePort = socket.getPort();
        final Bundle bundle = new Bundle();
        bundle.putLong("eventTime", System.currentTimeMillis());
        bundle.putString("netId", netId);
        bundle.putInt("netType", netType);
        bundle.putInt("pid", Process.myPid());
        bundle.putString("localAddress", localAddress);
        bundle.putInt("localPort", localPort);
        bundle.putString("remoteAddress", remoteAddress);
        bundle.putInt("remotePort", remotePort);
        Logger2.d(TAG, "netId:" + netId
                + ",netType:" + netType
                + ",pid:" + Process.myPid()
                + ",localAddress:" + localAddress
                + ",localPort:" + localPort
                + ",remoteAddress:" + remoteAddress
                + ",remotePort:" + remotePort);
        // Event type 1 marks a connect; disconnect uses 0 and heartbeats use 2.
        sendToSystem(bundle, 1);
    }

    /**
     * The result is false unless the invoke returns true: any exception, including a null return
     * that fails on unboxing, is caught and leaves it false.
     */
    private void sendToSystem(Bundle data, int eventType) {
        boolean result = false;
        try {
            Method method;
            Context context = PushCoreController.getInstance().getContext();
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Class clazz = ActivityManager.class;
            method = clazz.getMethod("vPushLongLinkStateChanged", Bundle.class, int.class);
            if (method != null) {
                Boolean callResult = (Boolean) method.invoke(activityManager, data, eventType);
                result = callResult;
                Logger2.e(TAG, "send to system frozen success : ", callResult, " type:", eventType,
                        " bundle:", data);
            }
        } catch (Exception e) {
            Logger2.w(TAG, "sync vPush netInfo to system frozen error, " + e.toString());
        }

        // Only the first call writes the preference, so a failed first send keeps the sync flag
        // false even if later sends succeed.
        if (mLastCallResult == null) {
            mLastCallResult = result;
            DependencyManager.getInstance().getPrefs().setSyncHeartbeatToSystemSuccess(result);
        }
    }

    @Override
    public void onHeartBeatFail(final HeartbeatInfo hbInfo) {
        Logger2.d(TAG, "onHeartBeatFail!!!");
        // Null input is dropped before the support check, so no reflection runs for it.
        if (hbInfo == null) {
            Logger2.w(TAG, "onHeartBeatFail hbInfoIdentity is null error");
            return;
        }
        if (!systemSupported()) {
            Logger2.w(TAG, "onHeartBeatFail system not support");
            return;
        }
        // Zero delay still defers the send to the handler timer instead of running it on the
        // calling thread.
        TimerManager.getHandlerTimer().schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        sendHeartBeatFail(hbInfo);
                    }
                },
                0L);
    }

    @Override
    public void onSocketConnect(final Socket socket) {
        Logger2.d(TAG, "onSocketConnect!!!");
        // Same guard order as the heartbeat callbacks: null input first, then system support.
        if (socket == null) {
            Logger2.w(TAG, "onSocketConnect error, socket is null");
            return;
        }
        if (!systemSupported()) {
            Logger2.w(TAG, "onSocketConnect system not support");
            return;
        }
        TimerManager.getHandlerTimer().schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        sendSocketConnect(socket);
                    }
                },
                0L);
    }

    @Override
    public void onHeartBeatSuccess(final HeartbeatInfo hbInfo) {
        Logger2.d(TAG, "onHeartBeatSuccess!!!");
        if (hbInfo == null) {
            Logger2.w(TAG, "onHeartBeatSuccess hbInfoIdentity is null error");
            return;
        }
        if (!systemSupported()) {
            Logger2.w(TAG, "onHeartBeatSuccess system not support");
            return;
        }
        TimerManager.getHandlerTimer().schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        sendHeartBeatSuccess(hbInfo);
                    }
                },
                0L);
    }

    @Override
    public void onSocketDisconnect(final Socket socket) {
        Logger2.d(TAG, "onSocketDisconnect!!!");
        if (socket == null) {
            Logger2.w(TAG, "onSocketDisconnect error, socket is null");
            return;
        }
        if (!systemSupported()) {
            Logger2.w(TAG, "onSocketDisconnect system not support");
            return;
        }
        TimerManager.getHandlerTimer().schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        // A disconnect bundle carries only eventTime, sent as type 0.
                        Bundle bundle = new Bundle();
                        bundle.putLong("eventTime", System.currentTimeMillis());
                        sendToSystem(bundle, 0);
                    }
                },
                0L);
    }
}
