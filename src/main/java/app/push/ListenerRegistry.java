/*
 * Keeps one listener registry per callback type in a process-wide singleton, so code that raises
 * an event and code that listens for it reach the same registry by fetching it here. Each registry
 * is an app.callback.ListenerRegistry created when the singleton is built. The class has no
 * setters, so each getter returns the same object for the life of the instance. Adding, removing
 * and notifying listeners happen on the returned Registry, not in this class.
 */
package app.push;

import app.callback.AlarmListener;
import app.callback.ChannelListener;
import app.callback.ChannelUpdateListener;
import app.callback.LifecycleListener;
import app.callback.MessageStatusListener;
import app.callback.NotifyEventListener;
import app.callback.OperationListener;
import app.callback.PackageRestartListener;
import app.callback.RefreshListener;
import app.callback.Registry;
import app.callback.ScheduleListener;
import app.callback.StatusListener;
import app.connect.ResultCallback;
import app.model.SubscribeItem;
import app.notifytrack.TrackEventVisitor;
import app.settings.GameModeManager;
import app.sleepmode.SleepModeListener;
import app.superpower.SuPowerAppRegistry;
import com.vivo.push.PackageEventListener;
import com.vivo.push.notice.NoticeCallback;
import com.vivo.push.restructure.dispatcher.monitor.ClientAckListener;
import dispatch.ClientCallback;

public class ListenerRegistry {
    /**
     * Qualified by package because the implementation class has the same simple name as this
     * class. Each field is a separate registry, so a listener added to one is held only there.
     */
    private Registry<PackageEventListener> pushCache = new app.callback.ListenerRegistry<>();
    private Registry<NoticeCallback> noticeCache = new app.callback.ListenerRegistry<>();
    private Registry<StatusListener> statusCache = new app.callback.ListenerRegistry<>();
    private Registry<OperationListener> operationCache = new app.callback.ListenerRegistry<>();
    private Registry<MessageStatusListener> messageStatusCache = new app.callback.ListenerRegistry<>();
    private Registry<ClientAckListener> monitorCache = new app.callback.ListenerRegistry<>();
    /**
     * The only registry here whose listener type is itself generic, parameterized by
     * SubscribeItem.
     */
    private Registry<ResultCallback<SubscribeItem>> dispatcherCache = new app.callback.ListenerRegistry<>();
    private Registry<ScheduleListener> scheduleCache = new app.callback.ListenerRegistry<>();
    private Registry<TrackEventVisitor> trackEventCache = new app.callback.ListenerRegistry<>();
    private Registry<SuPowerAppRegistry> suPowerAppCache = new app.callback.ListenerRegistry<>();
    private Registry<AlarmListener> alarmCache = new app.callback.ListenerRegistry<>();
    private Registry<ClientCallback> clientCallbackCache = new app.callback.ListenerRegistry<>();
    private Registry<ChannelListener> channelCache = new app.callback.ListenerRegistry<>();
    private Registry<GameModeManager.GameModeListener> gameModeCache = new app.callback.ListenerRegistry<>();
    private Registry<SleepModeListener> sleepModeCache = new app.callback.ListenerRegistry<>();
    private Registry<LifecycleListener> lifecycleCache = new app.callback.ListenerRegistry<>();
    private Registry<RefreshListener> refreshCache = new app.callback.ListenerRegistry<>();
    private Registry<PackageRestartListener> packageRestartCache = new app.callback.ListenerRegistry<>();
    private Registry<ChannelUpdateListener> channelUpdateCache = new app.callback.ListenerRegistry<>();
    private Registry<NotifyEventListener> notifyEventCache = new app.callback.ListenerRegistry<>();

    /**
     * Holder idiom: the instance is created on the first call, under the JVM's
     * class-initialization lock, so concurrent first callers get one shared object.
     */
    public static ListenerRegistry getInstance() {
        return SingletonHolder.instance;
    }

    public Registry<AlarmListener> getAlarmCache() {
        return alarmCache;
    }

    public Registry<ClientCallback> getClientCallbackCache() {
        return clientCallbackCache;
    }

    public Registry<GameModeManager.GameModeListener> getGameModeCache() {
        return gameModeCache;
    }

    public Registry<OperationListener> getOperationCache() {
        return operationCache;
    }

    public Registry<StatusListener> getStatusCache() {
        return statusCache;
    }

    public Registry<ChannelListener> getChannelCache() {
        return channelCache;
    }

    public Registry<MessageStatusListener> getMessageStatusCache() {
        return messageStatusCache;
    }

    public Registry<LifecycleListener> getLifecycleCache() {
        return lifecycleCache;
    }

    public Registry<ScheduleListener> getScheduleCache() {
        return scheduleCache;
    }

    public Registry<ChannelUpdateListener> getChannelUpdateCache() {
        return channelUpdateCache;
    }

    public Registry<TrackEventVisitor> getTrackEventCache() {
        return trackEventCache;
    }

    public Registry<PackageEventListener> getPushCache() {
        return pushCache;
    }

    public Registry<PackageRestartListener> getPackageRestartCache() {
        return packageRestartCache;
    }

    public Registry<NoticeCallback> getNoticeCache() {
        return noticeCache;
    }

    public Registry<ClientAckListener> getMonitorCache() {
        return monitorCache;
    }

    public Registry<RefreshListener> getRefreshCache() {
        return refreshCache;
    }

    public Registry<SleepModeListener> getSleepModeCache() {
        return sleepModeCache;
    }

    public Registry<NotifyEventListener> getNotifyEventCache() {
        return notifyEventCache;
    }

    public Registry<SuPowerAppRegistry> getSuPowerAppCache() {
        return suPowerAppCache;
    }

    public Registry<ResultCallback<SubscribeItem>> getDispatcherCache() {
        return dispatcherCache;
    }

    /**
     * Private, so the holder's instance is the only one created in this code.
     */
    private ListenerRegistry() {
    }

    /*
     *   静态内部类实现单例模式
     *   external funtion will not mount the Class
     * */
    private static class SingletonHolder {
        /**
         * Not final, but private and never reassigned in this class, so it keeps the instance
         * created at class initialization.
         */
        private static ListenerRegistry instance = new ListenerRegistry();
    }
}
