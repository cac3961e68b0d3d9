/*
 * Reports offline messages as analytics events through the tracker library after a compliance
 * filter on the event code. The report method first rejects null messages and blank codes. It then
 * applies the UEIP/IUEIP rule to the controlled ids and wraps the message in a single event
 * stamped with the current wall-clock time. Finally it routes the event to the immediate or the
 * delayed send path. Both send paths apply the same two extra gates, a per-event network
 * permission and a test-phone check, and swallow any error.
 */
package app.report;

import android.text.TextUtils;

import com.vivo.analytics.VivoTracker;
import com.vivo.analytics.single.SingleEvent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.message.OfflineMessage;
import app.push.DependencyManager;
import app.settings.UeipManager;
import app.util2.AppLogger;
import push.manager.EEIPhoneManager;
import push.manager.EntryPhoneManager;

class OfflineEventReporter implements MsgReporter<OfflineMessage> {
    /**
     * Built once in the static block and wrapped as unmodifiable, so the set of controlled ids
     * cannot change after class initialization.
     */
    private static final Set<String> controlledEventIds;
    
    static {
        // [COMPLIANCE] 受 UEIP/IUEIP 合规管控的 eventId 集合
        Set<String> set = new HashSet<>();
        set.add("00378|050");
        set.add("00380|050");
        set.add("00381|050");
        controlledEventIds = Collections.unmodifiableSet(set);
    }

    /**
     * 延时上报埋点.
     *
     * @param singleEvent 事件
     */
    private void reportDelayEvent(SingleEvent singleEvent) {
        if (singleEvent != null) {
            try {
                // Each event id is checked against the entry network rule before anything is sent;
                // a refusal returns silently, with no log.
                if (!EntryPhoneManager.getInstance().isEntryNetworkAllowed(singleEvent.getEventId())) {
                    return;
                }
                boolean isTestPhone = EEIPhoneManager.getInstance().isEEITestPhone();
                if (isTestPhone) {
                    return;
                }

                VivoTracker.onDelayEvent(singleEvent);
            } catch (Throwable t) {
                AppLogger.exception("OfflineReporter", "onMonitorDelayEvent", t);
            }
        } else {
            AppLogger.error("OfflineReporter", "onMonitorDelayEvent event is null");
        }
    }

    /**
     * 实时上报埋点.
     *
     * @param singleEvent 事件
     */
    private void reportImmediateEvent(SingleEvent singleEvent) {
        if (singleEvent != null) {
            try {
                if (!EntryPhoneManager.getInstance().isEntryNetworkAllowed(singleEvent.getEventId())) {
                    return;
                }
                boolean isTestPhone = EEIPhoneManager.getInstance().isEEITestPhone();
                if (isTestPhone) {
                    return;
                }
                VivoTracker.onImmediateEvent(singleEvent);
            } catch (Throwable t) {
                AppLogger.exception("OfflineReporter", "onMonitorImmediateEvent", t);
            }
        } else {
            AppLogger.error("OfflineReporter", "onMonitorImmediateEvent event is null");
        }
    }

    /**
     * [COMPLIANCE] 判断给定 eventId 是否允许上报。
     * 规则：
     *   1) 不在集合内的 eventId 一律放行；
     *   2) 在集合内且 IUEIP=0 → 放行；
     *   3) 在集合内且 IUEIP=1 → 仅在 UEIP 开启时放行。
     */
    private boolean isReportAllowed(String eventId) {
        // Example: an event code outside the three listed ids returns true here without reading
        // the server config or the UEIP switch.
        if (!controlledEventIds.contains(eventId)) {
            return true;
        }
        // force upload when IUEIP is 0
        if (!DependencyManager.getInstance().getServerConfig().isRespectUserExperienceImprovePlan()) {
            AppLogger.print("OfflineReporter", "IUEIP=0, force allow report: ", eventId);
            return true;
        }
        if (!UeipManager.getInstance().isUeipOpen()) {
            AppLogger.print("OfflineReporter", "UEIP closed, skip report: ", eventId);
            return false;
        }
        return true;
    }

    /**
     * 上报消息.
     *
     * @param msg 上报的消息对象
     */
    @Override
    public void report(OfflineMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.getEventCode())) {
            AppLogger.warn("OfflineReporter", "reportMsg or msgKey null");
            return;
        }

        // [COMPLIANCE] UEIP/IUEIP 合规拦截，拦截后直接返回
        if (!isReportAllowed(msg.getEventCode())) {
            AppLogger.print("OfflineReporter",
                    "skip report due to UEIP compliance check: ", msg.getEventCode());
            return;
        }

        // The event carries the current System.currentTimeMillis() as a decimal string and a fixed
        // "0" as its third argument, with the message parameters attached.
        SingleEvent singleEvent = new SingleEvent(msg.getEventCode(), String.valueOf(System.currentTimeMillis()),
                "0", msg.getParams());
        AppLogger.e("OfflineReporter", "report Msg:", msg.getEventCode(), "isImmediately:", msg.isSilent());
        // Silent messages take the immediate path and all others the delayed path; the two paths
        // differ only in which tracker call they make.
        if (msg.isSilent()) {
            reportImmediateEvent(singleEvent);
        } else {
            reportDelayEvent(singleEvent);
        }
    }
}
