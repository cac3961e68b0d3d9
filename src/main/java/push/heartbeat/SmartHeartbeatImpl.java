/*
 * Adapts the heartbeat interval for each network by probing longer gaps and backing off on
 * failures, and keeps one JSON record per network key. The caller passes the network to
 * setNetInfo, then setHeartRange sets the bounds and loads or creates that network's record.
 * getNextHeartbeatInterval hands out an interval, markHeartbeatSent flags the beat as pending, and
 * onHeartbeatResult moves the search forward; onStop counts a beat that is still pending as
 * failed. HeartState holds the loaded record, while successCount, lastHeart and tempHeart are kept
 * only in memory. Every save also publishes the record, tagged with its key, to ConnectionStatus.
 */
package push.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.push.core.util.NetType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.crypto.ConnectionStatus;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.command2.StatEvent;

import app.platform.NetworkUtil;

import app.util2.Logger2;

import registrar.PushRegistrar;

/**
 * Adaptive heartbeat strategy that searches for the largest stable interval per network.
 */
public class SmartHeartbeatImpl implements HeartbeatStrategy {
    private static final String TAG = "SmartHeartbeatImpl";

    /**
     * Compared against milliseconds elapsed since the record's modifyTime, so a probe needs at
     * least this many milliseconds since the last save.
     */
    private static final long PROBE_INTERVAL = 86400;

    private Context context;

    /**
     * Interval returned by the last getNextHeartbeatInterval call.
     */
    private long lastHeart;

    /**
     * Upper bound of the heartbeat interval.
     */
    private long maxHeartGap = 890000;

    /**
     * Lower bound of the heartbeat interval.
     */
    private long minHeartGap = 5 * 60 * 1000;

    /**
     * Heart beat interval after successful detection for the record.
     */
    private long tempHeart = Long.MAX_VALUE;

    /**
     * NetType,eg.:wifi or cellular
     */
    private NetType netType;

    /**
     * Key-value pair of the net environment.
     */
    private String netInfo;

    /**
     * Records for the each successful heartbeats.
     */
    private int successCount = 0;

    /**
     * Whether a heart beat request currently sended.
     */
    private boolean heartPending = false;

    private NetConfigStore netConfig;

    /**
     * Record of the currently loaded network only; loadConfig resets it in place when the network
     * key changes.
     */
    private HeartState state;

    public SmartHeartbeatImpl(Context context) {
        netConfig = NetConfigStore.getInstance().init(context);
        state = new HeartState();
        this.context = context;
    }

    /**
     * trimStorage uses this count to decide whether to clear the file; it returns 0 when the
     * preferences are unavailable.
     */
    private int countStoredEntries() {
        int cacheSize = 0;
        SharedPreferences sp = netConfig.getPreferences();
        if (sp == null) {
            Logger2.warn(TAG, "sp init error");
            return cacheSize;
        }
        Map<String, ?> entries = sp.getAll();
        if (entries != null) {
            cacheSize = entries.size();
        }
        return cacheSize;
    }

    /**
     * Load specific net config by the new net_info, including current interval and stable flag.
     */
    private void loadConfig() {
        String currentNet = netInfo;
        // Without a network key the state is reset to an empty tag, so onHeartbeatResult drops
        // results and getNextHeartbeatInterval returns minHeartGap.
        if (TextUtils.isEmpty(netInfo)) {
            state.reset();
            Logger2.warn(TAG, "net_info NULL");
            return;
        }

        // Same network as before: the in-memory values and counters stay as they are, and new
        // bounds are not applied to them here.
        if (currentNet.equals(state.netTag)) {
            return;
        }

        // A different network restarts warm-up, so the next three beats use minHeartGap.
        successCount = 0;
        state.reset();
        state.netTag = netInfo;
        state.netType = netType;

        String stateJson = netConfig.getString(currentNet, null);
        if (TextUtils.isEmpty(stateJson)) {
            //init for this network state
            state.curHeart = state.preStableHeart = minHeartGap;
            // Trimming runs before the first save, so when the file held more than 20 entries,
            // this record is written into an emptied file.
            trimStorage();
            saveConfig();
            return;
        }
        try {
            // A missing or mistyped key throws JSONException; fields read before it keep their
            // loaded values, the rest keep reset defaults, and netTag is already set.
            JSONObject jsonState = new JSONObject(stateJson);
            state.modifyTime = jsonState.getLong("modifyTime");
            state.curHeart = jsonState.getLong("curHeart");
            state.preStableHeart = jsonState.getLong("preStableHeart");
            state.failCount = jsonState.getInt("failHeartCount");
            state.stable = jsonState.getBoolean("stable");

            String netType = jsonState.getString("mNetType");
            if (!TextUtils.isEmpty(netType)) {
                // convert netType string from json to enum NetType
                state.netType = NetType.valueOf(netType);
            }

            // verify the data
            if (state.curHeart < minHeartGap) {
                state.curHeart = minHeartGap;
            }
            // Values above the bound are pulled to 20 s below it, leaving room for one probe step.
            // For example, 950000 with a max of 890000 becomes 870000. Clamped values are written
            // back only at the next save.
            if (state.curHeart > maxHeartGap) {
                state.curHeart = maxHeartGap - 20 * 1000;
            }

            if (state.preStableHeart < minHeartGap) {
                state.preStableHeart = minHeartGap;
            }
            if (state.preStableHeart > maxHeartGap) {
                state.preStableHeart = maxHeartGap - 20 * 1000;
            }

            // A future modifyTime would keep blocking probes in onHeartbeatResult, so it is capped
            // at now.
            long now = System.currentTimeMillis();
            if (state.modifyTime > now) {
                state.modifyTime = now;
            }

            // The key is added only to the published copy; the stored JSON has no netTag field.
            jsonState.put("netTag", state.netTag);

            ConnectionStatus.getInstance().setSmartInfo(jsonState.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error(TAG, "loadConfig", e);
        }
    }

    private void log(String format, Object... args) {
        Logger2.debug(TAG, String.format(format, args));
    }

    /**
     * Stamping modifyTime on every save restarts the wait that gates upward probes.
     */
    private void saveConfig() {
        state.modifyTime = System.currentTimeMillis();
        try {
            JSONObject jsonState = new JSONObject();
            jsonState.put("modifyTime", state.modifyTime);
            jsonState.put("curHeart", state.curHeart);
            jsonState.put("preStableHeart", state.preStableHeart);
            jsonState.put("failHeartCount", state.failCount);
            jsonState.put("stable", state.stable);
            // Stored as its toString text, which loadConfig reads back with NetType.valueOf.
            jsonState.put("mNetType", state.netType.toString());
            String stateJson = jsonState.toString();
            netConfig.putString(state.netTag, stateJson);

            jsonState.put("netTag", state.netTag);
            ConnectionStatus.getInstance().setSmartInfo(jsonState.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setNetInfo(NetType netType, String netInfo) {
        // Only records the network. Nothing is loaded until setHeartRange calls loadConfig, so
        // that call must come afterwards.
        this.netType = netType;
        this.netInfo = netInfo;
    }

    @Override
    public void onHeartbeatResult(boolean heartBeatSuc, boolean isProbeHeartBeat, long serverInterval) {
        log("heart result:%s, %s", heartBeatSuc, isProbeHeartBeat);
        // With no loaded record the result is dropped, and heartPending stays set.
        if (TextUtils.isEmpty(state.netTag)) {
            log("something wrong,net_detail_ shoudn't be NULL");
            return;
        }
        // The time point becomes the milliseconds still left until it (negative if it has passed),
        // or 0 when unknown. The actual gap is later curHeart minus this; for example, curHeart
        // 360000 with 30000 left gives 330000.
        if (serverInterval == -1) {
            serverInterval = 0;
        } else {
            serverInterval -= System.currentTimeMillis();
        }
        heartPending = false;

        if (heartBeatSuc) {
            successCount += 1;
        }

        //进入稳定态之后，满足条件时尝试探测更大的心跳
        if (heartBeatSuc && state.stable) {
            // A stable success can only trigger a probe. A probe needs three successes, room below
            // maxHeartGap - 20 s, PROBE_INTERVAL elapsed since the last save, and DAY_OF_WEEK 3
            // (Tuesday in Calendar numbering). It then adds 20 s to curHeart and restarts the
            // search as unstable.
            do {
                if (successCount < 3 || state.curHeart >= (maxHeartGap - 20 * 1000)) {
                    break;
                }
                long c = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(c);
                if (c - state.modifyTime < PROBE_INTERVAL || calendar.get(Calendar.DAY_OF_WEEK) - 1 != 2) {
                    break;
                }
                log("__TryProbeBiggerHeart. curHeart=%s  ", state.curHeart);
                state.curHeart += 20 * 1000;
                state.currSuccCount = 0;
                state.stable = false;
                state.failCount = 0;
                saveConfig();
                return;
            } while (false);
            // Every other stable success returns without saving.
            return;
        }

        // Results for a beat sent at another interval, such as minHeartGap during warm-up, don't
        // move the search; failures of a stable record also pass through this check.
        if (lastHeart != state.curHeart) {
            log("dynamic heart stop by some reason ： %s ,%s ", lastHeart, state.curHeart);
            return;
        }

        // successCount already includes this result.
        if (successCount >= 3) {
            if (heartBeatSuc) {
                state.currSuccCount += 1;
                // Reaching the upper bound ends the search at maxHeartGap - 20 s, marks the record
                // stable and reports stat event 1060 with both gaps.
                if (state.curHeart >= maxHeartGap) {
                    state.curHeart = maxHeartGap - 20 * 1000;
                    state.preStableHeart = maxHeartGap - 20 * 1000;
                    state.currSuccCount = 0;
                    state.stable = true;

                    StatEvent statEvent = new StatEvent(1060L);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("CurHeartGap", String.valueOf(state.curHeart));
                    params.put("PreStableHeartGap", String.valueOf(state.preStableHeart));
                    statEvent.setParams(params);
                    PushRegistrar.sendCommand(context, context.getPackageName(), statEvent);
                    log("%s find the smart heart interval = %s", state.netTag, state.curHeart);
                } else if (state.currSuccCount >= 3) {
                    //Remark the max interval current network can support at the same time.
                    if (tempHeart == Long.MAX_VALUE) {
                        tempHeart = minHeartGap;
                    } else if ((tempHeart - 20 * 1000) >= minHeartGap) {
                        tempHeart -= 20 * 1000;
                    }
                    // tempHeart is now the smallest actual gap of this round minus a 20 s margin
                    // (the margin is skipped if it would go below minHeartGap), or minHeartGap
                    // when no gap was recorded. It becomes the new stable floor, and the next try
                    // is 60 s above it. Example with min 300000: gaps of 360000 give 340000, so
                    // preStableHeart becomes 340000 and curHeart 400000.
                    long c = tempHeart;
                    state.preStableHeart = tempHeart;
                    // This step will choose a junction value bigger than 1min.
                    c += 60 * 1000;
                    state.curHeart = c;
                    if (state.curHeart > maxHeartGap) {
                        state.curHeart = maxHeartGap;
                    }
                    if (tempHeart > maxHeartGap) {
                        state.preStableHeart = maxHeartGap;
                    }
                    state.currSuccCount = 0;
                    log("Increace curHeart from %s to %s", tempHeart, state.curHeart);
                    // Back to the sentinel so the next round collects its own minimum.
                    tempHeart = Long.MAX_VALUE;
                } else {
                    log("current succ count<3, curr:%s", state.currSuccCount);
                    // The first two successes of a round record the actual gap, clamped to the
                    // bounds and raised to preStableHeart when it is in range but lower; tempHeart
                    // keeps the smallest.
                    long c = state.curHeart - serverInterval;//The actual heartbeat used in the heartbeat point
                    if (c > maxHeartGap) {
                        log("actual heart gap %s is out of time", c);
                        c = maxHeartGap;
                    } else if (c < minHeartGap) {
                        log("actual heart gap %s is too small", c);
                        c = minHeartGap;
                    } else if (state.preStableHeart > c) {
                        c = state.preStableHeart;
                    }
                    if (tempHeart > c) {
                        tempHeart = c;
                    }
                    log("current heart gap is %s ; actual heart gap is %s", state.curHeart, c);
                }
                // Any success clears the failure streak.
                state.failCount = 0;
            } else {
                // Failures at minHeartGap are not counted, and the record is not saved.
                if (lastHeart == minHeartGap) {
                    return;
                }
                state.failCount += 1;
                if (state.failCount >= 3) {
                    // A stable record that fails three times in a row is dropped back to
                    // minHeartGap, and the search restarts.
                    if (state.stable) {
                        state.curHeart = minHeartGap;
                        state.preStableHeart = minHeartGap;
                        state.currSuccCount = 0;
                        state.stable = false;
                        state.failCount = 0;

                        log("in stable sate,can't use old value to Keep TCP alive, restart __AdaptiveComputing");
                    } else {
                        //Reduce from current long interval to support the buffered heart.
                        log("some error happened  mCurHeartGap is %s ; mPreStableHeartGap is %s", lastHeart, state.preStableHeart);
                        // An unstable search backs off and settles. With more than 80 s above
                        // minHeartGap, an interval equal to preStableHeart drops by 80 s, one
                        // below it falls to minHeartGap, and one above it returns to
                        // preStableHeart; otherwise both go to minHeartGap. Example: curHeart
                        // 480000 with preStableHeart 420000 gives 420000.
                        if (state.curHeart - 80 * 1000 > minHeartGap) {
                            if (state.curHeart == state.preStableHeart) {
                                state.curHeart -= 80 * 1000;
                                state.preStableHeart = minHeartGap;
                            } else if (state.curHeart < state.preStableHeart) {
                                state.curHeart = minHeartGap;
                                state.preStableHeart = minHeartGap;
                            } else {
                                state.curHeart = state.preStableHeart;
                            }
                        } else {
                            state.curHeart = minHeartGap;
                            state.preStableHeart = minHeartGap;
                        }
                        state.currSuccCount = 0;
                        state.failCount = 0;
                        state.stable = true;

                        StatEvent statEvent = new StatEvent(1060L);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("CurHeartGap", String.valueOf(state.curHeart));
                        params.put("PreStableHeartGap", String.valueOf(state.preStableHeart));
                        statEvent.setParams(params);
                        PushRegistrar.sendCommand(context, context.getPackageName(), statEvent);
                        log("finsh AdaptiveComputing choose the proper value %s", state.curHeart);
                    }
                }
            }

            // Only results that got past warm-up and the interval check are saved.
            logState();
            saveConfig();
        }
    }

    @Override
    public void setHeartRange(long minInterval, long maxInterval) {
        // The bounds are set first so a newly loaded record is clamped against them. For the same
        // network loadConfig returns early, and getNextHeartbeatInterval catches out-of-range
        // values.
        minHeartGap = minInterval;
        maxHeartGap = maxInterval;
        loadConfig();
    }

    @Override
    public long getNextHeartbeatInterval() {
        // Warm-up: until three successes on this network, or when no record is loaded, beats use
        // minHeartGap. lastHeart records it, so onHeartbeatResult ignores those results unless
        // curHeart equals it.
        if (successCount < 3 || TextUtils.isEmpty(state.netTag)) {
            lastHeart = minHeartGap;
            log("getNextHeartbeatInterval use MIN_HEART_INTERVAL. success_heart_count_=%s", successCount);
            return lastHeart;
        }

        // A curHeart outside the bounds, for example after setHeartRange narrowed them for the
        // same network, resets the record to minHeartGap as unstable and saves it.
        if (state.curHeart < minHeartGap ||
                state.curHeart > maxHeartGap) {
            log(String.format("shouldn't be here,  smaller than min heart:%d", state.curHeart));
            state.preStableHeart = state.curHeart = minHeartGap;
            state.currSuccCount = 0;
            state.stable = false;
            saveConfig();
        }

        lastHeart = state.curHeart;
        return lastHeart;
    }

    @Override
    public void markHeartbeatSent() {
        // Cleared by onHeartbeatResult; onStop uses it to count an unanswered beat as failed.
        heartPending = true;
    }

    @Override
    public long getPreStableInterval() {
        // Falls back to minHeartGap when the state is missing or preStableHeart is -1.
        long preStableInterval = minHeartGap;
        if (state != null && state.preStableHeart != -1) {
            preStableInterval = state.preStableHeart;
        }
        return preStableInterval;
    }

    @Override
    public void onStop() {
        // A beat still pending at stop is reported as a failure with an unknown server time.
        if (heartPending) {
            onHeartbeatResult(false, false, -1);
        }
        heartPending = false;
        // An unstable search keeps its counters and carries on with the next connection.
        if (!state.stable) {
            log("%s not stable last heart:%s", state.netTag, state.curHeart);
            return;
        }
        // A stable record restarts warm-up, so the next three beats use minHeartGap before
        // curHeart is used again.
        state.currSuccCount = 0;
        successCount = 0;
        lastHeart = minHeartGap;
    }

    /**
     * Logs the info for the interval algorithm.
     */
    void logState() {
        log("SmartHeartbeat Info last_heart_:%s,successHeartCount:%s, currSuccCount:%s", lastHeart, successCount, state.currSuccCount);
        if (!TextUtils.isEmpty(state.netTag)) {
            log("currentNetHeartInfo detail:%s,curHeart:%s,isStable:%s,failcount:%s,modifyTime:%s",
                    state.netTag, state.curHeart, state.stable, state.failCount, state.modifyTime);
        }
    }

    /**
     * Trims the storage to cap the size of cached interval records.
     */
    void trimStorage() {
        // More than 20 entries clears the whole file instead of removing single records.
        int cacheCap = 20;
        int cacheSize = countStoredEntries();
        if (cacheSize <= cacheCap) {
            return;
        }
        netConfig.clear();
    }

    /**
     * Records the complete state for each net type.
     */
    class HeartState {
        /**
         * Because reset runs here, curHeart and preStableHeart start at 5 minutes rather than -1.
         */
        public HeartState() {
            reset();
        }

        /**
         * last modify time;
         */
        long modifyTime;

        /**
         * Concated net environment information.
         */
        String netTag;
        NetType netType;

        /**
         * Heart beat interval for current net
         */
        long curHeart;

        /**
         * Previous heart beat interval.
         */
        long preStableHeart = -1;

        /**
         * 状态：连续成功的次数
         * Success count
         */
        int currSuccCount;

        /**
         * Count of current heart failure.
         */
        int failCount;

        /**
         * Whether in stable heart interval
         */
        boolean stable;

        /**
         * Clean states.
         */
        void reset() {
            // These defaults are fixed at 300000 ms whatever minHeartGap is; loadConfig replaces
            // them with minHeartGap for a network that has no stored record.
            netTag = "";
            netType = NetType.kNoNet;
            modifyTime = 0;
            curHeart = 5 * 60 * 1000;
            failCount = 0;
            stable = false;
            currSuccCount = 0;
            preStableHeart = 5 * 60 * 1000;
        }
    }
}
