/*
 * Drives one shared MQTT push connection. It decides when to connect, builds connect options and
 * an encoded connect payload from session, device and server-config state, and turns subscribe and
 * unsubscribe calls into encoded payloads sent through MqttPushConnection. connectWithInterval
 * throttles connecting with a reconnect timestamp that connect writes to PushPreferences, and it
 * keeps at most one pending ClockingManager task, whose id is held in alarmId. Subscribe and
 * unsubscribe calls add a sequence number from core settings. Most of them, when the connection
 * returns a token, report the byte size of per-app payloads as traffic through reportTraffic. stop
 * cancels any pending timer before it tears the connection down.
 */
package ad.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.push.IPushInterface;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.client.mqttv3.internal.ClientComms;
import com.vivo.push.core.proto.MqttPayload;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.pushcommon.model.PushRecord;
import com.vivo.pushcommon.util.reflect.ContextDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.connect.ResultCallback;
import mqtt.MqttConnectOptions;
import mqtt.MqttActionListener;
import mqtt.MqttMessage;
import mqtt.MqttToken;
import app.crypto.ClockingManager;
import app.crypto.FlowDataManager;
import app.push.DependencyManager;
import app.database.DefaultDbOperator;
import app.innet.AppInNetReporter;
import app.push.settings.IpsCacheManager;
import app.model.SubscribeItem;
import ad.memory.AdMonitor;
import push.manager.EEIPhoneManager;
import push.manager.EntryPhoneManager;
import app.request.ConnectParamManager;
import app.request.ConnectParams2;
import app.request.VirtualSimNetManager;
import app.shield.AppShieldInfo;
import net.selladex.SSLManager;
import app.user.MultiUserManager;
import app.util2.CollectionUtils;
import app.util2.DeviceInfo;
import app.util2.Logger2;
import app.util2.NetUtils;
import app.util2.PushPreferences;

public class MqttAction {

    private static final String TAG = "MqttAction";

    /**
     * Process-wide singleton made by getInstance; the scheduled connect task calls connect on this
     * field, not on the enclosing object.
     */
    private static MqttAction instance;
    private MqttPushConnection connection;
    private Context context;
    private SSLManager sslManager;
    /**
     * Id of the pending scheduled connect task, or -1 when none is pending; both cancelAlarm and
     * the task itself reset it to -1.
     */
    private int alarmId = -1;

    private MqttAction(Context context) {
        // All later preference, config and logging calls use this stored context, not the one
        // passed to getInstance.
        this.context = ContextDelegate.getContext(context);
        this.connection = MqttPushConnection.getInstance(this.context);
        this.sslManager = new SSLManager(this.context, ServerConfigManagerImpl.getInstance(this.context));
    }

    /**
     * Storing 0 makes the next throttled connect run at once, because the elapsed time then equals
     * the current time in milliseconds, far above the 30-minute cap.
     */
    public void resetReconTimestamp() {
        PushPreferences.getInstance(this.context).putLong("com.vivo.push.recon_timestamp", 0L);
    }

    /**
     * Does nothing when no task is pending; otherwise cancels the task and marks the slot empty so
     * a later cancel is harmless.
     */
    private void cancelAlarm() {
        if (this.alarmId != -1) {
            ClockingManager.getInstance().cancelTask(this.alarmId);
            this.alarmId = -1;
        }
    }

    /**
     * Connects at once, or schedules the connect when the last one was too recent.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void connectWithInterval(boolean isImmediate) {
        long interval;
        // TMTI holds seconds, so "600" gives 600000 ms; a missing or non-numeric value falls back
        // to 300000 ms (5 minutes).
        String valueByKey = ServerConfigManagerImpl.getInstance(this.context).getValueByKey("TMTI");
        if (valueByKey != null) {
            try {
                interval = Long.parseLong(valueByKey) * 1000L;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                interval = 300000L;
            }
        } else {
            interval = 300000L;
        }
        int saveFlowMode = ServerConfigManagerImpl.getInstance(this.context).getSaveFlowMode();
        // When bit 2 of the save-flow mode is clear, throttling is skipped and isImmediate is
        // forced to true, whatever the caller passed.
        if ((saveFlowMode & 2) == 0) {
            Logger2.d(TAG, "saveFlowMode = " + saveFlowMode + "; old isImmedate is " + isImmediate);
            isImmediate = true;
        }
        long currentTimeMillis = -1;
        long lastConnectTime = -1;
        if (!isImmediate) {
            currentTimeMillis = System.currentTimeMillis();
            lastConnectTime = PushPreferences.getInstance(this.context).getLong("com.vivo.push.recon_timestamp", 0L);
            Logger2.d(TAG, "isImmedate = " + isImmediate + ", lastConTime = " + CollectionUtils.formatTime(lastConnectTime) + ",curTime = " + CollectionUtils.formatTime(currentTimeMillis) + ", gap = " + interval);
        } else {
            Logger2.d(TAG, "isImmedate = " + isImmediate);
        }
        // A stored timestamp at or after the current time, such as after the clock was moved back,
        // also counts as due, so the wait is never negative.
        if (isImmediate || lastConnectTime >= currentTimeMillis) {
            Logger2.d(TAG, " >> connectImmediately >> ");
            getInstance(this.context).connect(null);
            cancelAlarm();
            return;
        }
        long elapsed = currentTimeMillis - lastConnectTime;
        // Connect now when the interval has passed or when more than 1800000 ms (30 minutes) have
        // gone by, which caps a large TMTI. Example: TMTI "3600" gives 3600000 ms, but 1900000 ms
        // already elapsed exceeds the cap, so the connect runs now.
        if (elapsed > interval || elapsed > 1800000L) {
            Logger2.d(TAG, " >> connectImmediately >> ");
            getInstance(this.context).connect(null);
            cancelAlarm();
            return;
        }
        // Otherwise the connect is scheduled for the last connect plus the interval: a last
        // connect at T with TMTI "600" gives a task at T + 600000.
        long nextConnectTime = lastConnectTime + interval;
        Context context = this.context;
        StringBuilder sb = new StringBuilder();
        // Builds an info log from fixed escaped text around the last and next connect times and
        // the interval in seconds.
        sb.append("\u8fde\u63a5\u65f6\u95f4\u95f4\u9694\u672a\u5230\u3002(\u4e0a\u6b21\u8fde\u63a5\u5728");
        sb.append(CollectionUtils.formatTime(lastConnectTime));
        sb.append(" \uff1b\u4e0b\u6b21\u8fde\u63a5\u5728");
        sb.append(CollectionUtils.formatTime(nextConnectTime));
        sb.append("\uff1b \u5f53\u524d\u95f4\u9694\u4e3a\uff1a");
        // When TMTI was absent, the logged interval is the default in seconds, 300.
        if (valueByKey == null) {
            valueByKey = String.valueOf(interval / 1000L);
        }
        sb.append(valueByKey);
        sb.append("\u79d2)");
        Logger2.i(context, sb.toString());
        Logger2.d(TAG, "connect, next connect time = " + CollectionUtils.formatTime(nextConnectTime));
        // Cancel first so that only one scheduled connect is ever pending; scheduling without it
        // would leave the old task running with a lost id.
        cancelAlarm();
        this.alarmId = ClockingManager.getInstance().scheduleTask(new ClockingManager.ClockTask(nextConnectTime) {
            @Override
            protected void execute() {
                Logger2.i(MqttAction.this.context, "\u8fde\u63a5\u5b9a\u65f6\u5668\u65f6\u95f4\u5230\u8fbe..");
                Logger2.d(MqttAction.TAG, "Connect alarm time out, sMqttAction = " + String.valueOf(MqttAction.instance));
                // The task does nothing when the singleton is null; in either case it clears
                // alarmId afterwards, so cancelAlarm will not cancel an expired id.
                if (MqttAction.instance != null) {
                    MqttAction.instance.connect(null);
                }
                MqttAction.this.alarmId = -1;
            }
        });
    }

    /**
     * Creates the singleton lazily under the class lock. Only the Context from the first call is
     * kept; the argument is ignored on later calls.
     */
    public static synchronized MqttAction getInstance(Context context) {
        MqttAction mqttAction;
        synchronized (MqttAction.class) {
            if (instance == null) {
                instance = new MqttAction(context);
            }
            mqttAction = instance;
        }
        return mqttAction;
    }

    /**
     * Runs its guards in order, and each returns silently, some after recording an error code with
     * AppInNetReporter: user not in the foreground, entry phone without network use, EEI test
     * phone, registration in progress, and needConnect false. Only after these is the attempt
     * timestamp stored, so any later failure in this method still delays the next throttled
     * connect.
     */
    public void connect(MqttActionListener mqttActionListener) {
        if (!MultiUserManager.isCurrentUserForeground()) {
            Logger2.d(TAG, "not foreground user , can't connect");
            AppInNetReporter.getInstance().recordError("8");
            return;
        }
        if (!EntryPhoneManager.getInstance().canEntryUseNetNow()) {
            Logger2.w(TAG, "it is entryPhone, can't connect");
            return;
        }
        if (EEIPhoneManager.getInstance().isEEITestPhone()) {
            Logger2.w(TAG, "iss EEI test phone, not allow use long link");
            return;
        }
        boolean isRegistering = DependencyManager.getInstance().getSessionManager().isRegistering();
        if (isRegistering) {
            Logger2.d(TAG, "current is in registering");
            AppInNetReporter.getInstance().recordError("15");
            return;
        }
        Logger2.i(this.context, this.context.getPackageName() + " connect " + MqttPushConnection.getInstance(this.context).toString());
        if (!this.connection.needConnect()) {
            Logger2.d(TAG, "current is not need connect");
            return;
        }
        PushPreferences.getInstance(this.context).putLong("com.vivo.push.recon_timestamp", System.currentTimeMillis());
        ConnectParams2 connectParams = DependencyManager.getInstance().getSessionManager().buildConnectParams();
        // When params are null or invalid, the connection is cleared and ConnectParamManager is
        // reset before giving up, with error code 14 recorded.
        if (connectParams == null || !connectParams.isValid()) {
            Logger2.e(TAG, "connect params is error");
            AppInNetReporter.getInstance().recordError("14");
            MqttPushConnection.getInstance(this.context).clearConnection();
            ConnectParamManager.resetInstance(this.context);
            return;
        }
        String[] ips = IpsCacheManager.getInstance(this.context).getIps();
        // Without cached server addresses there is nothing to connect to, so the method returns
        // without recording an error.
        if (ips == null || ips.length == 0) {
            Logger2.w(TAG, "ips is null");
            return;
        }
        MqttConnectOptions connectOptions = new MqttConnectOptions();
        // Only the first address decides whether SSL is used, and its socket factory serves the
        // whole address list. A nonzero session-cache result is reported through onSSLError and
        // aborts the connect.
        if (SSLManager.isSslUrl(ips[0])) {
            int initSessionCache = this.sslManager.initSessionCache();
            if (initSessionCache != 0) {
                Logger2.logError("system not support SSL. code: " + initSessionCache);
                SSLManager.onSSLError(initSessionCache, DependencyManager.getInstance().getRequestLimiter(), ips[0], this.sslManager.getLastError());
                return;
            }
            connectOptions.setSocketFactory(this.sslManager.getSocketFactoryForUrl(ips[0]));
        }
        // The connect uses these fixed settings: no clean session, up to 5 retries, keep-alive 60,
        // and at most 20 in-flight messages (set further down).
        connectOptions.setCleanSession(false);
        connectOptions.setMaxRetries(5);
        connectOptions.setKeepAliveInterval(60);
        try {
            connectOptions.setServerUris(ips);
        } catch (Exception e) {
            Logger2.e(TAG, "validateURI error " + ips, e);
            IpsCacheManager.getInstance(this.context).clear();
            ConnectParamManager.resetInstance(this.context);
        }
        connectOptions.setUserName(connectParams.getUserName());
        connectOptions.setPassword(connectParams.getPassword());
        MqttMessage mqttMessage = new MqttMessage();
        // The connect payload carries the client id, credentials, IV and AES_CBC mode, plus
        // device, user and network details; it is serialized and attached as the will message.
        MqttPayload.ConnectPayload.Builder newBuilder = MqttPayload.ConnectPayload.newBuilder();
        newBuilder.setClientId(connectParams.getClientId());
        newBuilder.setUserName(connectParams.getUserName());
        newBuilder.setPassword(connectParams.getPassword());
        newBuilder.setIv(connectParams.getIv());
        newBuilder.setEncryptMode(MqttPayload.EncryptMode.AES_CBC);
        newBuilder.setDeviceType(DeviceInfo.getDeviceType());
        newBuilder.setSysUserId(String.valueOf(MultiUserManager.getMyUserId()));
        // With an active virtual SIM, the payload reports NET_VNET and the push state is set to
        // true; otherwise the net type comes from toNetType and the push state is false.
        if (VirtualSimNetManager.getInstance().isVirtualSimActive()) {
            Logger2.i(PushCoreController.getInstance().getContext(), "NET_VNET");
            DependencyManager.getInstance().getSessionManager().setPushState(true);
            newBuilder.setNetType(MqttPayload.NetType.NET_VNET);
        } else {
            Logger2.i(PushCoreController.getInstance().getContext(), "NO NET_VNET");
            newBuilder.setNetType(toNetType(NetUtils.getConnectionKind(this.context)));
            DependencyManager.getInstance().getSessionManager().setPushState(false);
        }
        Context context = this.context;
        // The SDK version field holds the version code of this app's own package, as text.
        newBuilder.setSdkVersion(String.valueOf(CollectionUtils.getVersionCode(context, context.getPackageName())));
        newBuilder.setGetWanip(AdMonitor.getInstance().isReady());
        newBuilder.setSysUserSwitch(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());
        newBuilder.setClientSupport((int) DependencyManager.getInstance().getChannelManager().getCoreSDKSupportSwitch());
        newBuilder.setAndroidVersion(Build.VERSION.SDK_INT);
        newBuilder.setSysUserState(DependencyManager.getInstance().getChannelManager().getDeviceStateFlag());
        newBuilder.setSuperxVersion(DependencyManager.getInstance().getPushClient().getOriginalNotificationVersion());
        // The CRC number is sent only when app-shield reporting is on and the database holds no
        // unsynced shield entries.
        if (DependencyManager.getInstance().getServerConfig().isOpenAppShieldOperatorReport()) {
            List<AppShieldInfo> queryAppShieldInfoList = DefaultDbOperator.getInstance().queryAppShieldInfoList();
            Logger2.v(TAG, "UnSyncShieldApp list isempty =  ", CollectionUtils.isEmpty(queryAppShieldInfoList));
            if (CollectionUtils.isEmpty(queryAppShieldInfoList)) {
                newBuilder.setCrcNumber(DependencyManager.getInstance().getReportManager().getCrcNumber(PushInterfaceManager.getInstance().getMyUserId()));
            }
        }
        mqttMessage.setPayload(newBuilder.build().toByteArray());
        connectOptions.setWillMessage(mqttMessage);
        connectOptions.setMaxInflight(20);
        // MTO overrides the connection timeout of 70; an empty or non-numeric value keeps 70.
        String valueByKey = ServerConfigManagerImpl.getInstance(PushCoreController.getInstance().getContext()).getValueByKey("MTO");
        int mqttTimeout = 70;
        if (!TextUtils.isEmpty(valueByKey)) {
            try {
                mqttTimeout = Integer.parseInt(valueByKey);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        connectOptions.setConnectionTimeout(mqttTimeout);
        connectOptions.setPersistence(DependencyManager.getInstance().getCacheManager());
        // The client id from the params names the session; the listener, which is null when called
        // from connectWithInterval, receives the connect result.
        this.connection.connect(connectParams.getClientId(), connectOptions, mqttActionListener);
    }

    /**
     * Despite the name, this only disconnects and returns that token; nothing here connects again.
     */
    public MqttToken newSession() {
        return this.connection.disconnect(null);
    }

    /**
     * Returns -1 when there is no connection, otherwise whatever the forced disconnect with the
     * given code returns.
     */
    public int queryState(int code) {
        MqttPushConnection mqttPushConnection = this.connection;
        if (mqttPushConnection != null) {
            return mqttPushConnection.disconnectForcibly(code);
        }
        return -1;
    }

    /**
     * Used when the service is destroyed: drops the scheduled connect, stops reconnecting and
     * disconnects.
     */
    public void stop() {
        // Cancel the timer first so that no scheduled connect fires after the connection is
        // cleared and disconnected.
        cancelAlarm();
        this.connection.clearConnection();
        this.connection.disconnect(null);
    }

    public ClientComms getClientStore() {
        return this.connection.getCommsClient();
    }

    public MqttPushConnection getConnection() {
        return this.connection;
    }

    /**
     * Reports only the data length, and only for a non-empty package name with non-empty data;
     * calls with no SubscribeItem end here with nothing reported.
     */
    public void reportTraffic(String packageName, int userId, byte[] data) {
        if (!TextUtils.isEmpty(packageName) && data != null && data.length > 0) {
            FlowDataManager.getInstance().reportFlow(packageName, userId, data.length, this.context);
        }
    }

    /**
     * Failures reach the listener instead of being thrown: code 32101 when there is no live
     * connection, and code 16 for any exception while sending.
     */
    public void publishWithTimeout(MqttActionListener mqttActionListener, long timeout) {
        try {
            if (this.connection == null || !this.connection.isConnected()) {
                mqttActionListener.onFailure(null, new MqttException(32101));
            } else {
                getClientStore().getSender().send(mqttActionListener, timeout);
            }
        } catch (Exception e) {
            mqttActionListener.onFailure(null, new MqttException(16));
        }
    }

    /**
     * Wraps data and callback in a RequestHolder, which is passed as the extra subscribe argument.
     * The call then blocks in subscribeWith for up to 70000 ms. A null factory makes it a no-op.
     */
    public <T> void request(String topic, TopicPayloadFactory<T> topicPayloadFactory, T data, ResultCallback resultCallback) {
        if (topicPayloadFactory == null) {
            return;
        }
        RequestHolder requestHolder = new RequestHolder(data, resultCallback);
        subscribeWith(topic, new MqttMessage(topicPayloadFactory.buildPayload(topic, data).toByteArray()), requestHolder);
    }

    public void subscribe(String userContext, String[] topics, Object obj) {
        // Every topic is subscribed with QoS 1.
        int[] qos = new int[topics.length];
        for (int i = 0; i < qos.length; i++) {
            qos[i] = 1;
        }
        MqttPayload.SubscribePayload.Builder newBuilder = MqttPayload.SubscribePayload.newBuilder();
        MqttPayload.SubscribePayload.Builder reportBuilder = MqttPayload.SubscribePayload.newBuilder();
        String packageName = "";
        int userId = -1;
        // The package name from getExtra and the user id from getType feed the traffic report;
        // without a SubscribeItem they stay "" and -1.
        if (obj != null && (obj instanceof SubscribeItem)) {
            PushRecord pushRecord = (SubscribeItem) obj;
            packageName = pushRecord.getExtra();
            userId = pushRecord.getType();
        }
        // With a SubscribeItem, each topic gets the same item fields and goes into both the sent
        // payload and a separate report payload. The report payload never gets the sequence
        // number, and its size is what gets reported.
        for (String topic : topics) {
            if (obj instanceof SubscribeItem) {
                SubscribeItem item = (SubscribeItem) obj;
                MqttPayload.SubscribeTopic.Builder topicBuilder = MqttPayload.SubscribeTopic.newBuilder();
                if (!TextUtils.isEmpty(topic)) {
                    topicBuilder.setTopicName(topic);
                }
                if (!TextUtils.isEmpty(item.getKey())) {
                    topicBuilder.setAppKey(item.getKey());
                }
                if (!TextUtils.isEmpty(item.getExtra())) {
                    topicBuilder.setAppPkgname(item.getExtra());
                }
                if (!TextUtils.isEmpty(item.getAppVersion())) {
                    topicBuilder.setAppVersion(item.getAppVersion());
                }
                topicBuilder.setSdkVersion(String.valueOf(item.getSdkVersion()));
                topicBuilder.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());
                topicBuilder.setSysUserId(item.getType());
                newBuilder.addTopics(topicBuilder.build());
                reportBuilder.addTopics(topicBuilder.build());
            } else {
                MqttPayload.SubscribeTopic.Builder topicBuilder = MqttPayload.SubscribeTopic.newBuilder();
                if (!TextUtils.isEmpty(topic)) {
                    topicBuilder.setTopicName(topic);
                }
                topicBuilder.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());
                newBuilder.addTopics(topicBuilder.build());
            }
        }
        newBuilder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
        // Traffic is reported only when the connection returns a non-null token.
        if (this.connection.subscribeWithDefaultListener(topics, qos, userContext, new Object[]{obj}, new MqttMessage(newBuilder.build().toByteArray())) != null) {
            reportTraffic(packageName, userId, reportBuilder.build().toByteArray());
        }
    }

    /**
     * args and topics are parallel arrays read by position. The loop runs over args, so topics
     * needs at least as many entries, while qos is sized by topics.
     */
    public void subscribeBatch(String userContext, String[] topics, Object[] args) {
        int[] qos = new int[topics.length];
        for (int i = 0; i < qos.length; i++) {
            qos[i] = 1;
        }
        MqttPayload.SubscribePayload.Builder newBuilder = MqttPayload.SubscribePayload.newBuilder();
        HashMap hashMap = new HashMap();
        for (int i = 0; i < args.length; i++) {
            Object obj = args[i];
            if (obj instanceof SubscribeItem) {
                SubscribeItem subscribeItem = (SubscribeItem) obj;
                MqttPayload.SubscribeTopic.Builder topicBuilder = MqttPayload.SubscribeTopic.newBuilder();
                if (!TextUtils.isEmpty(topics[i])) {
                    topicBuilder.setTopicName(topics[i]);
                }
                if (!TextUtils.isEmpty(subscribeItem.getKey())) {
                    topicBuilder.setAppKey(subscribeItem.getKey());
                }
                if (!TextUtils.isEmpty(subscribeItem.getExtra())) {
                    topicBuilder.setAppPkgname(subscribeItem.getExtra());
                }
                if (!TextUtils.isEmpty(subscribeItem.getAppVersion())) {
                    topicBuilder.setAppVersion(subscribeItem.getAppVersion());
                }
                topicBuilder.setSdkVersion(String.valueOf(subscribeItem.getSdkVersion()));
                // Unlike in subscribe, each entry here also carries the app status, reg id and
                // bind or unbind origin codes, each only when present or positive.
                topicBuilder.setAppStatus(subscribeItem.getPushAppType());
                String regId = subscribeItem.getRegId();
                if (!TextUtils.isEmpty(regId)) {
                    topicBuilder.setRegid(regId);
                }
                if (subscribeItem.getBindSourceCode() > 0) {
                    topicBuilder.setSubOrigin(subscribeItem.getBindSourceCode());
                }
                if (subscribeItem.getUnbindSourceCode() > 0) {
                    topicBuilder.setUnsubOrigin(subscribeItem.getUnbindSourceCode());
                }
                topicBuilder.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());
                // A type of -1 leaves the user id unset.
                if (subscribeItem.getType() != -1) {
                    topicBuilder.setSysUserId(subscribeItem.getType());
                }
                newBuilder.addTopics(topicBuilder.build());
                // Each item with a package name gets its own traffic entry, keyed by package and
                // user id; a duplicate key keeps only the last payload, so it is reported once.
                if (!TextUtils.isEmpty(topicBuilder.getAppPkgname())) {
                    hashMap.put(new IPushInterface.AppIdentity(topicBuilder.getAppPkgname(), topicBuilder.getSysUserId()), topicBuilder.build().toByteArray());
                }
            } else {
                MqttPayload.SubscribeTopic.Builder topicBuilder = MqttPayload.SubscribeTopic.newBuilder();
                if (!TextUtils.isEmpty(topics[i])) {
                    topicBuilder.setTopicName(topics[i]);
                }
                topicBuilder.setFeatureFlag(DependencyManager.getInstance().getChannelManager().getCoreSwitchFlag());
                newBuilder.addTopics(topicBuilder.build());
            }
        }
        newBuilder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
        if (this.connection.subscribeWithDefaultListener(topics, qos, userContext, args, new MqttMessage(newBuilder.build().toByteArray())) != null) {
            sendCachedMessages(hashMap);
        }
    }

    /**
     * Both the QoS levels and the payload come from the builder; a null builder makes it a no-op,
     * and no traffic is reported.
     */
    public <T> void subscribeEncoded(String userContext, String[] topics, T[] items, SubscribeBuilder<T> subscribeBuilder, MqttActionListener mqttActionListener) {
        if (subscribeBuilder == null) {
            return;
        }
        this.connection.subscribe(topics, subscribeBuilder.getQosLevels(topics), userContext, items, mqttActionListener, new MqttMessage(subscribeBuilder.buildSubscribePayload(topics, items).toByteArray()));
    }

    /**
     * Passes the request's payload object in the slot where other subscribe calls pass
     * userContext, and null for the extra arguments; a null request is ignored.
     */
    public void sendRaw(SubscribeRequest subscribeRequest, MqttActionListener mqttActionListener) {
        if (subscribeRequest == null) {
            return;
        }
        int[] qosLevels = subscribeRequest.getQosLevels();
        this.connection.subscribe(subscribeRequest.getTopics(), qosLevels, subscribeRequest.getPayloadObject(), null, mqttActionListener, new MqttMessage(subscribeRequest.buildPayload().toByteArray()));
    }

    /**
     * Maps 1 and 2 to NET_2G, 3 to NET_3G, 4 to NET_4G and 5 to NET_WIFI; 0 and any other value
     * give NET_UNKNOWN.
     */
    private MqttPayload.NetType toNetType(int netKind) {
        if (netKind != 0) {
            if (netKind != 1) {
                if (netKind != 2) {
                    if (netKind != 3) {
                        if (netKind != 4) {
                            if (netKind != 5) {
                                return MqttPayload.NetType.NET_UNKNOWN;
                            }
                            return MqttPayload.NetType.NET_WIFI;
                        }
                        return MqttPayload.NetType.NET_4G;
                    }
                    return MqttPayload.NetType.NET_3G;
                }
                return MqttPayload.NetType.NET_2G;
            }
            return MqttPayload.NetType.NET_2G;
        }
        return MqttPayload.NetType.NET_UNKNOWN;
    }

    /**
     * Subscribes one topic at QoS 1 with no user context and blocks for up to 70000 ms. An
     * exception while waiting goes to the token's callback if one is set, and is not rethrown.
     */
    public void subscribeWith(String topic, MqttMessage mqttMessage, Object obj) {
        Logger2.d(TAG, "subscribeMessage" + topic + ";additionalArgs:" + obj);
        int[] qos = {1};
        String[] topics = {topic};
        MqttToken token = this.connection.subscribeWithDefaultListener(topics, qos, null, new Object[]{obj}, mqttMessage);
        if (token != null) {
            try {
                token.waitForCompletion(70000L);
            } catch (Exception e) {
                if (token.getActionCallback() != null) {
                    token.getActionCallback().onFailure(token, e);
                }
            }
        }
    }

    public void unsubscribe(String userContext, String[] topics, Object obj) {
        MqttPayload.UnSubscribePayload.Builder newBuilder = MqttPayload.UnSubscribePayload.newBuilder();
        MqttPayload.UnSubscribePayload.Builder reportBuilder = MqttPayload.UnSubscribePayload.newBuilder();
        String packageName = "";
        int userId = -1;
        // Uses the same reporting scheme as subscribe: the report payload mirrors the
        // SubscribeItem topics without the sequence number.
        if (obj != null && (obj instanceof SubscribeItem)) {
            PushRecord pushRecord = (SubscribeItem) obj;
            packageName = pushRecord.getExtra();
            userId = pushRecord.getType();
        }
        for (String topic : topics) {
            if (obj instanceof SubscribeItem) {
                PushRecord item = (SubscribeItem) obj;
                MqttPayload.UnSubscribeTopic.Builder topicBuilder = MqttPayload.UnSubscribeTopic.newBuilder();
                topicBuilder.setTopicName(topic);
                topicBuilder.setAppKey(item.getKey());
                // The user id is set only for a non-negative type.
                if (item.getType() >= 0) {
                    topicBuilder.setSysUserId(item.getType());
                }
                newBuilder.addTopics(topicBuilder.build());
                reportBuilder.addTopics(topicBuilder.build());
            } else {
                MqttPayload.UnSubscribeTopic.Builder topicBuilder = MqttPayload.UnSubscribeTopic.newBuilder();
                topicBuilder.setTopicName(topic);
                newBuilder.addTopics(topicBuilder.build());
            }
        }
        newBuilder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
        if (this.connection.unsubscribe(topics, userContext, new Object[]{obj}, new MqttMessage(newBuilder.build().toByteArray())) != null) {
            reportTraffic(packageName, userId, reportBuilder.build().toByteArray());
        }
    }

    /**
     * Uses parallel arrays as in subscribeBatch. Per-app payloads keyed by package name and user
     * id are reported only after a non-null token.
     */
    public void unsubscribeBatch(String userContext, String[] topics, Object[] args) {
        MqttPayload.UnSubscribePayload.Builder newBuilder = MqttPayload.UnSubscribePayload.newBuilder();
        HashMap hashMap = new HashMap();
        for (int i = 0; i < args.length; i++) {
            Object obj = args[i];
            if (obj instanceof SubscribeItem) {
                SubscribeItem subscribeItem = (SubscribeItem) obj;
                MqttPayload.UnSubscribeTopic.Builder topicBuilder = MqttPayload.UnSubscribeTopic.newBuilder();
                topicBuilder.setTopicName(topics[i]);
                topicBuilder.setAppKey(subscribeItem.getKey());
                topicBuilder.setPkgName(subscribeItem.getExtra());
                Logger2.e(TAG, "MqttAction unsubscribe(), AppSubscribeItem = " + subscribeItem.toString());
                // A notify-enabled item is sent with force-unsubscribe set to 1.
                if (subscribeItem.isNotifyEnabled()) {
                    topicBuilder.setForceUnsub(1);
                }
                if (subscribeItem.getUnbindSourceCode() > 0) {
                    topicBuilder.setUnsubOrigin(subscribeItem.getUnbindSourceCode());
                }
                topicBuilder.setSysUserId(subscribeItem.getType());
                newBuilder.addTopics(topicBuilder.build());
                if (!TextUtils.isEmpty(topicBuilder.getPkgName())) {
                    hashMap.put(new IPushInterface.AppIdentity(topicBuilder.getPkgName(), topicBuilder.getSysUserId()), topicBuilder.build().toByteArray());
                }
            } else {
                MqttPayload.UnSubscribeTopic.Builder topicBuilder = MqttPayload.UnSubscribeTopic.newBuilder();
                topicBuilder.setTopicName(topics[i]);
                newBuilder.addTopics(topicBuilder.build());
            }
        }
        newBuilder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
        if (this.connection.unsubscribe(topics, userContext, args, new MqttMessage(newBuilder.build().toByteArray())) != null) {
            sendCachedMessages(hashMap);
        }
    }

    /**
     * All arrays are read by position up to args.length. Each entry gets origin 13 and
     * force-unsubscribe 1, and no traffic is reported for this call.
     */
    public void unsubscribeForPackages(String userContext, String[] topics, String[] packageNames, String[] messageIds, int[] userIds, Object[] args) {
        MqttPayload.UnSubscribePayload.Builder newBuilder = MqttPayload.UnSubscribePayload.newBuilder();
        for (int i = 0; i < args.length; i++) {
            MqttPayload.UnSubscribeTopic.Builder topicBuilder = MqttPayload.UnSubscribeTopic.newBuilder();
            topicBuilder.setTopicName(topics[i]);
            Logger2.d(TAG, "packageName=" + packageNames[i]);
            topicBuilder.setPkgName(packageNames[i]);
            // A non-numeric message id throws NumberFormatException out of this method before
            // anything is sent.
            topicBuilder.setMessageId(Long.parseLong(messageIds[i]));
            topicBuilder.setUnsubOrigin(13);
            topicBuilder.setForceUnsub(1);
            topicBuilder.setSysUserId(userIds[i]);
            newBuilder.addTopics(topicBuilder.build());
        }
        newBuilder.setSeqNumber(DependencyManager.getInstance().getCoreSettings().nextSequence());
        this.connection.unsubscribe(topics, userContext, args, new MqttMessage(newBuilder.build().toByteArray()));
    }

    /**
     * Reports each entry's byte length under its package and user id; a null or empty map is
     * ignored, and entries with null parts are skipped.
     */
    private void sendCachedMessages(HashMap<IPushInterface.AppIdentity, Object> hashMap) {
        if (hashMap == null || hashMap.size() < 1) {
            return;
        }
        for (Map.Entry<IPushInterface.AppIdentity, Object> entry : hashMap.entrySet()) {
            if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                IPushInterface.AppIdentity key = entry.getKey();
                reportTraffic(key.getPackageName(), key.getUserId(), (byte[]) entry.getValue());
            }
        }
    }
}
