/*
 * Keeps a cached cloud tag string fresh by fetching it from a server when alarms fire or the
 * lifecycle stops, at most once per server-configured number of days. fetchIfNeeded checks the
 * region and the elapsed time, requestCloudTags sends the request, and its callback parses the
 * reply and writes both the tags and the fetch timestamp to preferences. isFetchDue and
 * getCloudTags read those same preference keys, and resetFetchTime clears the timestamp to force
 * the next fetch.
 */
package app.behavior;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.cache.ServerConfigManagerImpl;
import com.vivo.push.restructure.PushCoreController;

import java.util.HashMap;

import app.callback.AlarmListener;
import app.callback.LifecycleListener;
import app.util.DeviceUtil;
import net.PushConnectTask;
import app.push.ListenerRegistry;
import app.request.RequestParams;
import app.result.ResponseHandler;
import app.util2.Logger2;
import app.util2.PreferenceUtils;

public class CloudTagManager implements AlarmListener, LifecycleListener {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CloudTagManager instance = null;

    private final Context context;

    private CloudTagManager() {
        // Registration happens only in this constructor, so the object is subscribed to alarm and
        // lifecycle callbacks from the first getInstance call on.
        this.context = PushCoreController.getInstance().getContext();
        // register listener
        ListenerRegistry.getInstance().getAlarmCache().register(this);
        ListenerRegistry.getInstance().getLifecycleCache().register(this);
    }

    public static CloudTagManager getInstance() {
        if (instance == null) {
            synchronized (CloudTagManager.class) {
                if (instance == null) {
                    instance = new CloudTagManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onAlarm() {
        // Alarms both try a fetch and prune expired behavior events; onStart only prunes and
        // onStop only fetches.
        fetchIfNeeded();
        UserBehaviorFeatureCollector.cleanExpiredEvents();
    }

    @Override
    public void onStart() {
        UserBehaviorFeatureCollector.cleanExpiredEvents();
    }

    @Override
    public void onStop() {
        fetchIfNeeded();
    }

    /**
     * 海外设备或未到拉取间隔时跳过，否则请求云标签。
     */
    public void fetchIfNeeded() {
        if (DeviceUtil.isOverseas()) {
            Logger2.debug("CloudTagManager", "overseas device, skip fetch cloud tags");
            return;
        }

        if (!isFetchDue()) {
            Logger2.debug("CloudTagManager", "not reach fetch interval, skip");
            return;
        }

        requestCloudTags();
    }

    private boolean isFetchDue() {
        // Zero, the default, means no successful fetch has been stored yet or resetFetchTime
        // cleared it.
        long lastFetchTime = PreferenceUtils.getInstance().getLong("vmic_cloud_tags_last_fetch_time", 0L);
        // 从未请求过，必须请求
        if (lastFetchTime <= 0L) {
            return true;
        }

        long intervalDay = ServerConfigManagerImpl.getInstance(context).getCloudTagFetchInterval();
        long nowTime = System.currentTimeMillis();
        // The interval is configured in days; for example 3 days becomes 3 × 86,400,000 =
        // 259,200,000 ms.
        long fetchInterval = intervalDay * 24 * 60 * 60 * 1000L;

        // 最后拉取时间未来（时间回拨），必须请求
        if (lastFetchTime > nowTime) {
            // Without this, a timestamp ahead of the clock would give a negative difference and
            // block fetching until the clock caught up.
            return true;
        }

        // 判断距离上次拉取是否已经超过间隔时间
        return (nowTime - lastFetchTime) >= fetchInterval;
    }

    /**
     * 获取云标签数据并缓存
     */
    private void requestCloudTags() {
        String urlPath = RequestParams.utUrl;
        // No request is sent and the timestamp is untouched, so the next trigger tries again.
        if (TextUtils.isEmpty(urlPath)) {
            Logger2.error("CloudTagManager", "cloud tag url is empty");
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        ResponseHandler handler = new ResponseHandler() {
            @Override
            public void handle(int connStatus, int httpStatus, String result) {
                Logger2.info("CloudTagManager", "fetch cloud tags result",
                        "connStatus=", connStatus, "httpCode=", httpStatus, "result:", result);
                // Only connection status 300 with a non-empty body is parsed; any other outcome
                // logs an error and leaves the timestamp as is, so the next alarm or stop retries.
                if (connStatus == 300 && !TextUtils.isEmpty(result)) {
                    CloudTagParser parser = new CloudTagParser();
                    CloudTag cloudTag = parser.parse(result);
                    if (cloudTag != null) {
                        PreferenceUtils.getInstance().putString("vmic_cloud_tags", cloudTag.getTags());
                        // The timestamp is written only after a parsed result, which is what lets
                        // isFetchDue skip requests for the configured interval.
                        PreferenceUtils.getInstance().putLong("vmic_cloud_tags_last_fetch_time", System.currentTimeMillis());
                        Logger2.info("CloudTagManager", "fetch cloud tags success:", cloudTag.getTags());
                    }
                } else {
                    Logger2.error("CloudTagManager", "fetch cloud tags failed, connStatus=" + connStatus + " httpCode=" + httpStatus);
                }
            }
        };

        // The request carries an empty parameter map.
        PushConnectTask task = new PushConnectTask(context, handler, urlPath, params, 1);
        task.setUseFullKeys(false);
        task.execute();
    }

    /**
     * 读取缓存中的云标签数据
     *
     * @return 云标签字符串，无数据返回空字符串
     */
    public String getCloudTags() {
        return PreferenceUtils.getInstance().getString("vmic_cloud_tags", "");
    }

    public void resetFetchTime() {
        // Zero makes isFetchDue return true, so the next fetchIfNeeded on a non-overseas device
        // requests again; the cached tags are kept.
        PreferenceUtils.getInstance().putLong("vmic_cloud_tags_last_fetch_time", 0L);
        Logger2.debug("CloudTagManager", "reset last fetch time");
    }
}
