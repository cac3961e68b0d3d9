/*
 * Decides whether a scene event may be sent, then sends it over the MQTT connection as a subscribe
 * request. reportScene runs a fixed chain of config, switch, network, interval, time-range, window
 * and daily checks, and calls sendToServer only if all of them pass. sendToServer stamps the time,
 * records the attempt and sends. Its callback records a window time on success or schedules a
 * delayed retry on failure. All timestamps are elapsed-realtime milliseconds.
 */
package app.scene;

import android.text.TextUtils;

import com.vivo.push.docking.MqttPushConnection;
import com.vivo.push.restructure.PushCoreController;

import ad.util.MqttAction;
import app.platform.TimeSyncUtil;
import app.timer.TimerManager;
import app.util2.AppLogger;
import app.util2.CollectionUtils;
import frequency.FrequencyStrategy;
import push.scene.SceneConfigManager;
import scene.SceneConfig;
import scene.SceneGlobalConfig;
import scene.SceneReportInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SceneReporter {

    /**
     * Holds the last send attempt per scene id, written before each send in recordReportTime and
     * read by the upload-gap check.
     */
    private Map<String, Long> lastReportTimes = new ConcurrentHashMap<>();

    // scene last report time array [timestamp] (for window frequency check)
    private Map<String, List<Long>> windowReportTimes = new ConcurrentHashMap<>();

    // last report time
    private long lastGlobalReportTime = 0;


    private SceneReporter() {
    }

    private static class SingletonHolder {
        private static final SceneReporter instance = new SceneReporter();
    }

    public static SceneReporter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Resends after retryGap seconds with retryCount plus one, until retryCount reaches
     * retryLimit. Example: with retryLimit 3, the first send (0) and retries 1, 2 and 3 go out,
     * and a failure at 3 stops here, so at most four sends are made.
     */
    private void addToRetryQueue(final String sceneId, final HashMap<String, Object> params, final long timestamp, final int retryCount) {
        SceneGlobalConfig globalConfig = SceneConfigManager.getInstance().getGlobalConfig();
        int maxTryCount = globalConfig.getRetryLimit();
        long intervalMs = globalConfig.getRetryGap() * 1000L;
        if (retryCount >= maxTryCount) {
            AppLogger.e("SceneReporter", "addToRetryQueue: max retry reached, sceneId=", sceneId);
            return;
        }

        // A retry calls sendToServer directly, so it skips every check in reportScene, including
        // the interval and daily limits.
        TimerManager.getHandlerTimer().schedule(new Runnable() {
            @Override
            public void run() {
                AppLogger.e("SceneReporter", "addToRetryQueue: start timer, sceneId=", sceneId, ", retryCount=", retryCount);
                sendToServer(sceneId, params, timestamp, retryCount + 1);
            }
        }, intervalMs);
    }

    private void recordWindowTime(String sceneId) {
        // Called only from the success callback, so the window list and the frequency counter
        // incremented here count acknowledged sends, not attempts.
        long currentTime = android.os.SystemClock.elapsedRealtime();

        // add frequency control
        FrequencyStrategy.getInstance().increase(4);

        // A scene gets its list on its first acknowledged send; lists are never removed from the
        // map, only trimmed during the window check.
        List<Long> times = windowReportTimes.get(sceneId);
        if (times == null) {
            times = new CopyOnWriteArrayList<>();
            windowReportTimes.put(sceneId, times);
        }
        times.add(currentTime);
    }

    private void recordReportTime(String sceneId) {
        long currentTime = android.os.SystemClock.elapsedRealtime();
        lastReportTimes.put(sceneId, currentTime);
        // The global timestamp is shared by all scenes, so a send by any scene delays every scene
        // whose filter type lacks bit 0x01.
        lastGlobalReportTime = currentTime;

    }

    private boolean isGlobalIntervalReached() {
        SceneGlobalConfig globalConfig = SceneConfigManager.getInstance().getGlobalConfig();
        // uploadLimit is in seconds; a null global config or a value of zero or less turns off the
        // global gap.
        long globalInterval = globalConfig != null ? globalConfig.getUploadLimit() : 0;
        if (globalInterval <= 0) {
            return true; // if not set, always return true
        }
        if (lastGlobalReportTime <= 0) {
            return true; // first report, allow it
        }
        long currentTime = android.os.SystemClock.elapsedRealtime();
        // Example: uploadLimit 10 and a last send at 50000 ms; at 58000 ms the difference of 8000
        // is below 10000, so the result is false.
        return (currentTime - lastGlobalReportTime >= globalInterval * 1000);
    }

    private boolean isUploadIntervalReached(SceneConfig sceneConfig) {
        if (sceneConfig == null) {
            return true;
        }

        // uploadGap is in seconds. Example: gap 30, last attempt at 100000 ms and now 125000 ms
        // gives 25000 < 30000, so the report is refused.
        long interval = sceneConfig.getUploadGap();
        if (interval <= 0) {
            return true; // if not set, always return true
        }

        long currentTime = android.os.SystemClock.elapsedRealtime();
        String sceneId = sceneConfig.getSceneId();
        Long lastTime = lastReportTimes.get(sceneId);

        if (lastTime == null) {
            return true; // have not reported yet, allow the first one
        }
        // is interval reached
        return (currentTime - lastTime >= interval * 1000);
    }


    private boolean isWindowFrequencyAllowed(SceneConfig sceneConfig) {
        if (sceneConfig == null || sceneConfig.getUploadFreq() == null) {
            return true;
        }

        SceneConfig.UploadFreq uploadFreq = sceneConfig.getUploadFreq();
        // Example: time 60 and limit 3 give a 60000 ms window; after pruning, three acknowledged
        // sends within the last minute block a fourth.
        long window = uploadFreq.getTime() * 1000L;
        int maxCount = uploadFreq.getLimit();

        if (window <= 0 || maxCount <= 0) {
            return true; // if not set, always return true
        }

        long currentTime = android.os.SystemClock.elapsedRealtime();
        String sceneId = sceneConfig.getSceneId();
        List<Long> times = windowReportTimes.get(sceneId);

        if (CollectionUtils.isEmpty(times)) {
            return true; // have not reported yet, allow the first one
        }

        try {
            // delete expired time
            for (int i = times.size() - 1; i >= 0; i--) {
                Long timestamp = times.get(i);
                if (timestamp == null || (currentTime - timestamp > window)) {
                    times.remove(i);
                }
            }
        } catch (Exception e) {
            // An error during pruning lets the report through rather than blocking it.
            AppLogger.exception("SceneReporter", "checkWindowFrequency error:", e);
            return true;
        }
        // check time frequency
        return times.size() < maxCount;
    }


    public void reportScene(final String sceneId, final HashMap<String, Object> params, final long timestamp) {
        AppLogger.e("SceneReporter", "start reportScene: sceneId=", sceneId, " params:", params);

        // check scene config is valid
        SceneConfig sceneConfig = SceneConfigManager.getInstance().getSceneConfig(sceneId);
        // No config means the scene is unknown, so nothing is sent and no timestamps change.
        if (sceneConfig == null) {
            AppLogger.d("SceneReporter", "reportScene: scene config not found, sceneId="+ sceneId + " should not happen");
            return;
        }

        // check signal is on
        if (!SceneConfigManager.getInstance().isGlobalSignalEnabled(sceneConfig)) {
            AppLogger.e("SceneReporter", "reportScene: scene switch is off, sceneId=", sceneId);
            return;
        }

        // network check
        if (!SceneConfigManager.getInstance().isNetworkAllowed(sceneConfig)) {
            AppLogger.e("SceneReporter", "reportScene: network condition not allowed, sceneId=", sceneId);
            return;
        }

        // check is upload interval reached
        if (!isUploadIntervalReached(sceneConfig)) {
            AppLogger.e("SceneReporter", "reportScene: upload interval not reached, sceneId=", sceneId);
            return;
        }

        // check is in time range
        if (SceneConfigManager.getInstance().isSceneDisabled(sceneConfig)) {
            AppLogger.e("SceneReporter", "reportScene: not in time range, sceneId=", sceneId);
            return;
        }

        // window frequency check
        if (!isWindowFrequencyAllowed(sceneConfig)) {
            AppLogger.e("SceneReporter", "reportScene: window frequency limit reached, sceneId=", sceneId);
            return;
        }

        // global frequency check
        if ((sceneConfig.getFilterType() & 0x01) != 0x01) {
            if (!isGlobalIntervalReached()) {
                AppLogger.e("SceneReporter", "reportScene: global interval not reached, sceneId=", sceneId);
                return;
            }
        }

        if ((sceneConfig.getFilterType() & 0x02) != 0x02) {
            if (FrequencyStrategy.getInstance().isReachTodayMaxFrequency(4)) {
                AppLogger.e("SceneReporter", "reportScene: daily limit reached, sceneId=", sceneId);
                return;
            }
        }

        AppLogger.e("SceneReporter", "reportScene: all checks passed, sceneId=", sceneId);

        // all check passed, send to server
        sendToServer(sceneId, params, timestamp, 0);
    }

    private void sendToServer(final String sceneId, final HashMap<String, Object> params, long timestamp, int retryCount) {
        if (TextUtils.isEmpty(sceneId)) {
            return;
        }

        // The caller's timestamp is converted with the time sync helper, then attached together
        // with the retry count and the params as extra data.
        SceneReportInfo reportInfo = SceneReportInfo.of(sceneId)
                .setTimestamp(TimeSyncUtil.getInstance().getSyncTime(timestamp)) // add syncTime
                .setRetryCount(retryCount)
                .addExt(params);

        // If MQTT is not connected, the report is dropped with no retry and no timestamps
        // recorded.
        if (!MqttPushConnection.getInstance(PushCoreController.getInstance().getContext()).isConnected()) {
            AppLogger.warn("SceneReporter", "sendToServer: mqtt not connected");
            return;
        }

        // Timestamps are set before the send completes, so failed attempts also restart the
        // per-scene and global gaps.
        recordReportTime(sceneId);

        SceneSubscribeRequest SceneSubscribeRequest = new SceneSubscribeRequest(reportInfo);
        MqttAction.getInstance(PushCoreController.getInstance().getContext())
                .sendRaw(SceneSubscribeRequest, new SceneSignalCallback(new ReportCallback() {
                    @Override
                    public void onSuccess() {
                        recordWindowTime(sceneId);
                        AppLogger.e("SceneReporter", "reportScene success!!, sceneId=", sceneId, ", retryCount=", retryCount);
                    }

                    @Override
                    public void onFailure(int failCode) {
                        AppLogger.e("SceneReporter", "reportScene failed, sceneId=", sceneId, " failCode:", failCode, ", retryCount=", retryCount);
                        addToRetryQueue(sceneId, params, timestamp, retryCount);
                    }
                }));

    }

    public interface ReportCallback {
        void onSuccess();
        void onFailure(int failCode);
    }
}
