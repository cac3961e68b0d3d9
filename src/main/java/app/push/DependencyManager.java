/*
 * Builds one shared instance of each push-service component and holds them in a process-wide
 * singleton, passing each component the others it needs as constructor arguments. The private
 * constructor runs once, on the first getInstance call. It creates components in dependency order,
 * storing each through a setter and reading earlier ones back through getters, then starts a
 * background task that initializes three of them. Callers fetch components through the public
 * getters. Most fields are set only by the constructor, while a few have public setters that let
 * other code replace them. The heartbeat controller is the only component built lazily, on the
 * first getRelyProvider call.
 */
package app.push;

import android.content.Context;

import app.backup.BackupManager;
import app.backup.CredentialBackupManager;
import app.dataclear.ClearReportCallback;
import app.dataclear.DeviceCheck;
import app.dataclear.DeviceStateChecker;
import app.database.DefaultDbOperator;
import app.heartbeat2.DynamicHbStrategy;
import app.heartbeat3.HeartbeatController;
import app.heartbeat3.HeartbeatManager;
import app.heartbeat5.ConnectionStatImpl;
import app.model2.SchedulerHolderImpl;
import app.logging.ClientLogReportManager;
import app.notification5.AppNotificationSettings;
import app.notification5.AppNotificationSettingsImpl;
import app.notifytrack.EventStore;
import app.notifytrack.NotificationBarTracker;
import app.notify.click.ClickCallback;
import app.notify.click.NotifyClickDispatcher;
import app.push.config.PushConfig2;
import app.push.notify.CheckDeviceIdentifierImpl;
import app.recycle.RecycleMessageBusiness;
import app.recycle.RecycleMessageCallback;
import app.register.RegisterController;
import app.register.RegisterControllerImpl;
import app.relay.CoreRelayManager;
import app.report.ReporterCenter;
import app.router.PushRouter;
import app.router.PushRouterImpl;
import app.shield.AppShieldManager;
import app.shield.ShieldOperatorImpl;
import app.silence.ChannelSilenceCallback;
import app.silence.ChannelSilenceManager;
import app.silence.ChannelSilencePreferenceStore;
import app.silence.ChannelSilenceStorage;
import app.subscribe2.SubscribeManager;
import app.subscribe3.ProbeCallback;
import app.subscribe3.SubscribeRepairManager;
import app.superpower.SuPowerController;
import app.superpower.SuPowerManagerImpl;
import app.timer.AlarmTimer;
import app.timer.TimerManager;
import app.util.AppUsageStatsManager;
import app.util2.Logger2;
import app.util2.PackageSelector;
import app.util2.ThreadPools;
import app.deviceid.IdentifierSource;
import app.action.AppActionAdaptor;
import app.action.AppActionHandler;
import app.action.AppSubscribeChecker;
import app.crypto.RecycleMsgPool;
import netmonitor.NetMonitorCenter;
import push.appcheck.PushCheckClientApp;
import push.appcheck.PushCheckClientAppImpl;
import push.cooling.CoolingManager;
import push.cooling.CoolingManagerImpl;
import push.showrule.MsgShowRuleControl;
import push.control.FrozeCallbackImpl;
import net.ip.HttpsIpFetcher;
import net.ip.IpFetcher;
import push.heartbeat2.HeartbeatReporter;
import ad.util.MqttAction;
import net.selrilin.HeartbeatComponents;
import recycle.RecycleDispatcher;
import com.vivo.push.OnPackageEventManager;
import com.vivo.push.PackageEventListener;
import com.vivo.push.PushInterfaceManager;
import com.vivo.push.UserPackageManager;
import com.vivo.push.appinfo.AppInfoQuery;
import com.vivo.push.appinfo.AppInfoQueryImpl;
import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;
import com.vivo.push.restructure.request.command.switches.SwitchManager;
import com.vivo.push.restructure.request.command.switches.SwitchManagerImpl;

public class DependencyManager {

    private AppNotificationSettings networkChecker;

    private FrozeCallbackImpl cacheManager;

    private IpFetcher requestLimiter;

    private AppSubscribeChecker pushEnvironment;

    private SubscribeManager clientState;

    private LogPrinter configHolder;

    private UserPackageManager pushCallback;

    private SuPowerController storeManager;

    private AppInfoQuery appInfoManager;

    private ProbeCallback payloadCache;

    private AppActionHandler eventSink;

    private MsgShowRuleControl ruleFilter;

    private MemoryCheck connectorHolder;

    private PushRouter pushRouter;

    private RecycleDispatcher networkConfig;

    private PushInterfaceManager pushClient;

    private CoolingManager taskHub;

    private PushCheckClientApp tokenProvider;

    private PackageEventListener packageListener;

    private EventStore taskScheduler;

    private ClickCallback notifyManager;

    /**
     * Holds the same SystemRelyImpl object that is stored in pushCallback and registered as the
     * CoreRelayManager callback, so all three roles share one object.
     */
    private DeviceInfoProvider coreSettings;

    private DeviceCheck dataRegistry;

    private PushConfig channelManager;

    private PushConfig2 serverConfig;

    private StatsReporter mainController;

    /**
     * Explicitly null and not assigned by the constructor, so getHelperConfig returns null until
     * setHelperConfig is called.
     */
    private ImeiPermissionChecker helperConfig = null;

    private HideAppManager helperHolder;

    private RecycleMessageCallback connectionManager;

    /**
     * Null until getRelyProvider builds it or setLazyConfig supplies one. getRelyProvider is the
     * only getter for this field.
     */
    private HeartbeatController lazyConfig;

    /**
     * Holds the PushPreferenceStore built in the constructor. The same object is also passed to
     * DeviceStateChecker, so both read and write one preference file.
     */
    private PushSettings prefs;

    private RegisterController sessionManager;

    private AppShieldManager reportManager;

    private ChannelSilenceCallback commandSender;

    private ChannelSilenceStorage commandReceiver;

    private NetMonitorCenter eventStore;

    private IdentifierSource messageProvider;

    private SwitchManager switchesManager;

    private void setEventSink(AppActionHandler eventSink) {
        this.eventSink = eventSink;
    }

    private void setPushEnvironment(AppSubscribeChecker pushEnvironment) {
        this.pushEnvironment = pushEnvironment;
    }

    private void setAppInfoManager(AppInfoQuery appInfoManager) {
        this.appInfoManager = appInfoManager;
    }

    private void setNetworkChecker(AppNotificationSettings networkChecker) {
        this.networkChecker = networkChecker;
    }

    private void setCommandSender(ChannelSilenceCallback commandSender) {
        this.commandSender = commandSender;
    }

    private void setCommandReceiver(ChannelSilenceStorage commandReceiver) {
        this.commandReceiver = commandReceiver;
    }

    private void setMessageProvider(IdentifierSource messageProvider) {
        this.messageProvider = messageProvider;
    }

    private void setTokenProvider(PushCheckClientApp tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    private void setCacheManager(FrozeCallbackImpl cacheManager) {
        this.cacheManager = cacheManager;
    }

    private void setPackageListener(PackageEventListener packageListener) {
        // Logs every assignment, so it can be matched against the value that getPackageListener
        // logs on each read.
        Logger2.log("RelyManager", "setIOnPackageEvent");
        this.packageListener = packageListener;
    }

    private void setPushCallback(UserPackageManager pushCallback) {
        this.pushCallback = pushCallback;
    }

    private void setConfigHolder(LogPrinter configHolder) {
        this.configHolder = configHolder;
    }

    private void setServerConfig(PushConfig2 serverConfig) {
        this.serverConfig = serverConfig;
    }

    private void setRuleFilter(MsgShowRuleControl ruleFilter) {
        this.ruleFilter = ruleFilter;
    }

    private void setEventStore(NetMonitorCenter eventStore) {
        this.eventStore = eventStore;
    }

    private void setNotifyManager(ClickCallback notifyManager) {
        this.notifyManager = notifyManager;
    }

    private void setDataRegistry(DeviceCheck dataRegistry) {
        this.dataRegistry = dataRegistry;
    }

    private void setPushClient(PushInterfaceManager pushClient) {
        this.pushClient = pushClient;
    }

    private void setChannelManager(PushConfig channelManager) {
        this.channelManager = channelManager;
    }

    private void setPrefs(PushSettings prefs) {
        this.prefs = prefs;
    }

    private void setClientState(SubscribeManager clientState) {
        this.clientState = clientState;
    }

    private void setNetworkConfig(RecycleDispatcher networkConfig) {
        this.networkConfig = networkConfig;
    }

    private void setConnectionManager(RecycleMessageCallback connectionManager) {
        this.connectionManager = connectionManager;
    }

    private void setSessionManager(RegisterController sessionManager) {
        this.sessionManager = sessionManager;
    }

    private void setMainController(StatsReporter mainController) {
        this.mainController = mainController;
    }

    private void setReportManager(AppShieldManager reportManager) {
        this.reportManager = reportManager;
    }

    private void setTaskScheduler(EventStore taskScheduler) {
        this.taskScheduler = taskScheduler;
    }

    private void setStoreManager(SuPowerController storeManager) {
        this.storeManager = storeManager;
    }

    private void setTaskHub(CoolingManager taskHub) {
        this.taskHub = taskHub;
    }

    private void setPushRouter(PushRouter pushRouter) {
        this.pushRouter = pushRouter;
    }

    private void setSwitchesManager(SwitchManager switchesManager) {
        this.switchesManager = switchesManager;
    }

    private void setCoreSettings(DeviceInfoProvider coreSettings) {
        this.coreSettings = coreSettings;
    }

    /**
     * Public and also called by getRelyProvider. If a controller is supplied here before the first
     * getRelyProvider call, the built-in HeartbeatManager is never created.
     */
    public void setLazyConfig(HeartbeatController lazyConfig) {
        this.lazyConfig = lazyConfig;
    }

    public void setHelperHolder(HideAppManager helperHolder) {
        this.helperHolder = helperHolder;
    }

    public void setHelperConfig(ImeiPermissionChecker helperConfig) {
        this.helperConfig = helperConfig;
    }

    public void setRequestLimiter(IpFetcher requestLimiter) {
        this.requestLimiter = requestLimiter;
    }

    public void setConnectorHolder(MemoryCheck connectorHolder) {
        this.connectorHolder = connectorHolder;
    }

    public void setPayloadCache(ProbeCallback payloadCache) {
        this.payloadCache = payloadCache;
    }

    /**
     * Returns the holder's instance. The holder class, and so the constructor, is initialized only
     * on the first call, under the JVM's class-initialization lock, so every caller gets the same
     * object.
     */
    public static synchronized DependencyManager getInstance() {
        return SingletonHolder.instance;
    }

    public ChannelSilenceStorage getCommandReceiver() {
        return commandReceiver;
    }

    public SubscribeManager getClientState() {
        return clientState;
    }

    public RecycleDispatcher getNetworkConfig() {
        return networkConfig;
    }

    public RecycleMessageCallback getConnectionManager() {
        return connectionManager;
    }

    public AppShieldManager getReportManager() {
        return reportManager;
    }

    public PushRouter getPushRouter() {
        return pushRouter;
    }

    public ProbeCallback getPayloadCache() {
        return payloadCache;
    }

    public SwitchManager getSwitchesManager() {
        return switchesManager;
    }

    public StatsReporter getMainController() {
        return mainController;
    }

    public EventStore getTaskScheduler() {
        return taskScheduler;
    }

    public SuPowerController getStoreManager() {
        return storeManager;
    }

    public CoolingManager getTaskHub() {
        return taskHub;
    }

    public DeviceInfoProvider getCoreSettings() {
        return coreSettings;
    }

    public AppActionHandler getEventSink() {
        return eventSink;
    }

    public AppSubscribeChecker getPushEnvironment() {
        return pushEnvironment;
    }

    public AppInfoQuery getAppInfoManager() {
        return appInfoManager;
    }

    public AppNotificationSettings getNetworkChecker() {
        return networkChecker;
    }

    public ChannelSilenceCallback getCommandSender() {
        return commandSender;
    }

    public IdentifierSource getMessageProvider() {
        return messageProvider;
    }

    public PushCheckClientApp getTokenProvider() {
        return tokenProvider;
    }

    public FrozeCallbackImpl getCacheManager() {
        return cacheManager;
    }

    // Builds the heartbeat controller on first use.
    public synchronized HeartbeatController getRelyProvider() {
        // The method is synchronized on this instance, so concurrent first callers build only one
        // HeartbeatManager; later calls skip this block and return the stored field.
        if (lazyConfig == null) {
            Context context = PushCoreController.getInstance().getContext();
            // Read from the server config, this strategy feeds only the ConnectionStatImpl built
            // below.
            DynamicHbStrategy dynamicHbStrategy = ServerConfigManagerImpl.getInstance(context).getDynamicHbStrategy();
            HeartbeatComponents components = new HeartbeatComponents();
            components.setPushStrategy(ServerConfigManagerImpl.getInstance(context));
            // The timer returned by TimerManager is cast to AlarmTimer; if TimerManager returns
            // another type, this line throws ClassCastException and nothing is built.
            components.setEventListener((AlarmTimer) TimerManager.getAlarmTimer(context));
            components.setSchedulerHolder(new SchedulerHolderImpl());
            components.setNetStateMonitor(new HeartbeatReporter());
            components.setConnectionStat(new ConnectionStatImpl(dynamicHbStrategy));
            // Any exception thrown while looking up the MQTT client's heartbeat strategy is
            // swallowed and the strategy is left null, so the controller is still created.
            try {
                components.setHeartbeatStrategy(MqttAction.getInstance(context).getClientStore().getHeartbeatStrategy());
            } catch (Exception e) {
                components.setHeartbeatStrategy(null);
            }
            // Passes the cache manager and event store that the constructor already set, and the
            // same server-config instance used above as the push strategy. The result is stored
            // through setLazyConfig and returned by this and every later call.
            setLazyConfig(new HeartbeatManager(context, components, getCacheManager(), ServerConfigManagerImpl.getInstance(context), getEventStore()));
        }
        return lazyConfig;
    }

    public ClickCallback getNotifyManager() {
        return notifyManager;
    }

    public PushInterfaceManager getPushClient() {
        return pushClient;
    }

    public PushConfig getChannelManager() {
        return channelManager;
    }

    public PushSettings getPrefs() {
        return prefs;
    }

    public RegisterController getSessionManager() {
        return sessionManager;
    }

    public NetMonitorCenter getEventStore() {
        return eventStore;
    }

    public DeviceCheck getDataRegistry() {
        return dataRegistry;
    }

    public LogPrinter getConfigHolder() {
        return configHolder;
    }

    public MsgShowRuleControl getRuleFilter() {
        return ruleFilter;
    }

    public HideAppManager getHelperHolder() {
        return helperHolder;
    }

    public IpFetcher getRequestLimiter() {
        return requestLimiter;
    }

    public ImeiPermissionChecker getHelperConfig() {
        return helperConfig;
    }

    public PackageEventListener getPackageListener() {
        // Logs the listener on each read, alongside the log written when it was set.
        Logger2.log("RelyManager", "mIOnPackageEvent=" + packageListener);
        return packageListener;
    }

    public UserPackageManager getPushCallback() {
        return pushCallback;
    }

    public PushConfig2 getServerConfig() {
        return serverConfig;
    }

    public MemoryCheck getConnectorHolder() {
        return connectorHolder;
    }

    private DependencyManager() {
        Logger2.log("RelyManager", "RelyNA");
        // The context is read once and kept in a final local so the background task at the end of
        // the constructor can capture it.
        final Context context = PushCoreController.getInstance().getContext();
        // Created first because SystemRelyImpl takes it as its constructor argument.
        setHelperHolder(new HideAppManagerImpl());
        SystemRelyImpl systemRely = new SystemRelyImpl(getHelperHolder());
        // One SystemRelyImpl fills three roles: device-info provider, user-package manager and
        // CoreRelayManager callback.
        setCoreSettings(systemRely);
        setPushCallback(systemRely);
        CoreRelayManager.getInstance().setCallback(systemRely);
        CoreRelayManager.getInstance().setListener(ClientLogReportManager.getInstance());
        // PackageSelector receives the device-info provider through a static setter, so it reaches
        // PackageSelector only once this constructor has run.
        PackageSelector.setDeviceInfoProvider(getCoreSettings());
        setConfigHolder(new LogPrinterImpl());
        setPushEnvironment(AppSubscribeChecker.getInstance());
        setEventSink(AppActionAdaptor.getInstance());
        setServerConfig(ServerConfigManagerImpl.getInstance(context));
        setPushClient(PushInterfaceManager.getInstance());
        setNetworkConfig(RecycleMsgPool.getInstance());
        // Kept in a local so the same object can be stored as prefs and later handed to
        // DeviceStateChecker.
        PushPreferenceStore preferenceStore = new PushPreferenceStore(context);
        setPrefs(preferenceStore);
        setAppInfoManager(new AppInfoQueryImpl(PushInterfaceManager.getInstance()));
        setStoreManager(new SuPowerManagerImpl(getPushCallback(), TimerManager.getHandlerTimer()));
        // From here on, order matters. Each constructor argument is read back through a getter, so
        // a component must be set before any later one that takes it, or null is passed. Here
        // channelManager needs prefs, storeManager and coreSettings, and connectionManager below
        // needs channelManager and networkConfig.
        setChannelManager(new PushRelyImpl(getPrefs(), getStoreManager(), getCoreSettings(), new AppUsageStatsManager(getCoreSettings())));
        // The value 6800 is handed to RecycleMessageBusiness as the string "6800", not as a
        // number.
        String messageExpireTime = String.valueOf(6800L);
        setConnectionManager(new RecycleMessageBusiness(
                MqttPushConnection.getInstance(context).getMessageCache(),
                ReporterCenter.getInstance(),
                messageExpireTime,
                getChannelManager(),
                getNetworkConfig(),
                PushInterfaceManager.getInstance()
        ));
        // Must come before connectorHolder and dataRegistry, which both take the session manager.
        setSessionManager(new RegisterControllerImpl(ReporterCenter.getInstance(), getPrefs()));
        setRequestLimiter(new HttpsIpFetcher());
        setSwitchesManager(new SwitchManagerImpl(
                DefaultDbOperator.getInstance(),
                ServerConfigManagerImpl.getInstance(context)
        ));
        setPayloadCache(new SubscribeRepairManager(BackupManager.getInstance(), new CredentialBackupManager(context, getCoreSettings(), getPushCallback())));
        setPushRouter(new PushRouterImpl(DefaultDbOperator.getInstance()));
        // Set before clientState, which takes the cooling manager.
        setTaskHub(new CoolingManagerImpl());
        setConnectorHolder(new MemoryCheckImpl(ReporterCenter.getInstance(), getServerConfig(), getSessionManager(), TimerManager.getHandlerTimer()));
        setClientState(new SubscribeManager(BackupManager.getInstance(), getTaskHub(), getPrefs(), getCoreSettings(), getServerConfig()));
        setDataRegistry(new DeviceStateChecker(getSessionManager(), preferenceStore, new ClearReportCallback()));
        setTokenProvider(new PushCheckClientAppImpl(DefaultDbOperator.getInstance()));
        setMessageProvider(new CheckDeviceIdentifierImpl(getPrefs(), getCoreSettings()));
        setMainController(new ShieldRelyImpl());
        // Needs pushRouter, clientState, switchesManager and tokenProvider, all set above.
        setPackageListener(new OnPackageEventManager(getPushRouter(), getClientState(), getSwitchesManager(), getTokenProvider()));
        setEventStore(new NetMonitorCenter(getChannelManager()));
        setCacheManager(new FrozeCallbackImpl());
        setRuleFilter(new MsgShowRuleControl(getPrefs()));
        setNetworkChecker(new AppNotificationSettingsImpl(
                getChannelManager(),
                getPrefs(),
                getCoreSettings(),
                getAppInfoManager(),
                getHelperHolder()
        ));
        setReportManager(new ShieldOperatorImpl(TimerManager.getHandlerTimer(), getServerConfig(), getChannelManager(), getPrefs()));
        setCommandReceiver(new ChannelSilencePreferenceStore(context));
        // commandReceiver is set on the line above because ChannelSilenceManager is built from it.
        setCommandSender(new ChannelSilenceManager(getCommandReceiver()));
        setTaskScheduler(new NotificationBarTracker(getServerConfig()));
        setNotifyManager(new NotifyClickDispatcher(
                getServerConfig(),
                getAppInfoManager(),
                getTokenProvider()
        ));
        // Submitted last because the task reads components through getters, and every setter above
        // must have run by then. The three calls run on a shared pool thread, so getInstance can
        // return, and callers can use these components, before the initialization has finished.
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                // The three calls run in this order on one thread: channel manager init, then
                // subscribe data migration, then app list load.
                getChannelManager().init(context);
                getClientState().completeMigration();
                getHelperHolder().initAppList();
            }
        });
    }

    /*
     *   静态内部类实现单例模式
     *   external funtion will not mount the Class
     * */
    private static class SingletonHolder {
        /**
         * Created when the holder class is first used, not when DependencyManager is loaded. If
         * the constructor throws, the holder's initialization fails, and later getInstance calls
         * throw NoClassDefFoundError instead of retrying.
         */
        private static final DependencyManager instance = new DependencyManager();
    }
}
