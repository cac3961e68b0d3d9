/*
 * Process-wide holder for the push configuration module. init wires a parser, an update-time
 * tracker and a manager, registers a broadcast receiver, attaches three config listeners, and then
 * queues an asynchronous load of local config. After init, refreshIfNeeded queues the same reload
 * only when the tracker reports that an update is due.
 */
package push.config;

import android.content.Context;

import app.push.config.ConfigCallback;
import app.push.config.ConfigManager;
import app.push.config.ConfigParser;
import app.push.config.ConfigUpdateHandler;
import app.push.config.PushConfig2;

import com.vivo.push.restructure.config.impl.PushConfigReceiver;

import config.ChannelConfig;
import config.ConfigLoadCreator;
import config.ConfigUpdateTimeImpl;
import config.SceneMultipleConfig;
import config.VPhoneSwitchConfig;

import app.util2.Logger2;
import app.util2.ThreadPools;

/**
 * 配置模块管理类
 */
public class PushConfigController {

    private Context context;
    private ConfigParser configStore;
    private ConfigManager configDispatcher;
    private ConfigCallback updateState;
    private ChannelConfig updateRecord;
    private SceneMultipleConfig pushStore;
    private VPhoneSwitchConfig statusStore;
    private PushConfigReceiver receiver = null;

    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the instance is
         * created lazily and exactly once under JVM class-init locking.
         */
        private static final PushConfigController INSTANCE = new PushConfigController();
    }

    private void refreshConfig() {
        ThreadPools.runOnCommonThreadPool(new Runnable() {
            @Override
            public void run() {
                // Runs on the shared pool, so it returns at once. The null check skips the load if
                // the fields are not set yet, and when they are set it loads every key the parser
                // reports.
                if (configDispatcher != null && configStore != null) {
                    configDispatcher.loadLocalConfig(configStore.getKeys());
                }
            }
        });
    }

    private void registerReceiver(ConfigUpdateHandler configUpdate) {
        // The receiver is created once and then reused. A second init registers the same instance
        // again, and that instance still wraps the manager from the first init.
        if (receiver == null) {
            receiver = new PushConfigReceiver(configUpdate);
        }
        receiver.register(this.context);
    }

    public static PushConfigController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public PushConfig2 getConfig() {
        return null;
    }

    public SceneMultipleConfig getPushStore() {
        return pushStore;
    }


    /**
     * Returns -1 and changes nothing when context is null, otherwise 0. The manager is set up
     * before the receiver gets it, and all three listeners are attached before refreshConfig
     * queues the first load, so that load can reach each of them.
     */
    public int init(Context context) {
        if (context == null) {
            Logger2.error("PushConfigController", "config module init error，context is null!!!");
            return -1;
        }
        this.context = context;
        this.configStore = ConfigLoadCreator.create(context);
        this.updateState = new ConfigUpdateTimeImpl();
        this.configDispatcher = new ConfigManager();
        this.configDispatcher.setup(configStore, updateState);
        registerReceiver(configDispatcher);

        this.updateRecord = new ChannelConfig();
        configDispatcher.addListener(updateRecord);
        pushStore = new SceneMultipleConfig(configStore);
        configDispatcher.addListener(pushStore);
        this.statusStore = new VPhoneSwitchConfig();
        configDispatcher.addListener(statusStore);
        refreshConfig();
        return 0;
    }

    /**
     * 网络重连时检查是否需要刷新配置
     */
    public void refreshIfNeeded() {
        // The decision rests entirely on shouldNotify. Before init, updateState is null, so this
        // just logs and reloads nothing.
        if (updateState != null && updateState.shouldNotify()) {
            refreshConfig();
            Logger2.info("PushConfigController", "重连网络，距离上次更新时间超过12小时，需要重新更新配置");
        } else {
            Logger2.info("PushConfigController", "重连网络，距离上次更新时间未超过12小时，暂不需要更新配置");
        }
    }

    public void onConfigChanged(PushConfig2 remoteConfig) {

    }
}
