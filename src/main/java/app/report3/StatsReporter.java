/*
 * Builds flat string-keyed parameter maps for five kinds of notification statistics and hands each
 * one to a shared reporting pipeline. Every public report method follows the same path: it fills a
 * new HashMap, then calls sendReport with a fixed event code. sendReport wraps the map in an event
 * through ReportMsgFactory and passes it to ReporterCenter. The class holds no per-report state,
 * so calls may come in any order. The only instance is reached through getInstance.
 */
package app.report3;

import app.message.OfflineMessage;
import app.message.ReportMsgFactory;
import app.report.ReporterCenter;

import java.util.HashMap;
import java.util.Map;

public class StatsReporter {
    private StatsReporter() {
    }

    /**
     * The holder idiom defers building the instance until getInstance first touches
     * SingletonHolder, and class initialisation makes that happen once even when several threads
     * race.
     */
    private static class SingletonHolder {
        private static final StatsReporter instance = new StatsReporter();
    }

    public static StatsReporter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * All five report methods send through here. The event code picks the report kind, and the map
     * goes along as its parameters. Every caller in this class passes false for the third
     * argument.
     */
    private void sendReport(String eventCode, Map<String, String> eventParams, boolean undefined) {
        OfflineMessage eventType = ReportMsgFactory.createEvent(eventCode, eventParams, undefined);
        ReporterCenter.getInstance().report(eventType);
    }

    /**
     * Reports a channel importance change for one package and user. channelImp is stored under
     * "forceGroup". The before and after values are optional, as the checks below show.
     */
    public void reportForceGroup(
            final String packageName, // packageName
            final int userId, // userId
            final String channelId, // channelId
            final int channelImp,
            final int beforeImp,
            final int afterImp
    ) {
        Map<String, String> map = new HashMap<>();

        map.put("ap", packageName);
        map.put("userid", String.valueOf(userId));
        map.put("ci", channelId);
        // The channel type is fixed to 0 here, while the other channel reports take it from a
        // pkgType argument.
        map.put("ci_type", String.valueOf(0));
        map.put("forceGroup", String.valueOf(channelImp));
        // A negative value drops the key instead of sending it. For example, beforeImp = -1 with
        // afterImp = 3 sends only "afterImp" = "3".
        if (beforeImp >= 0) {
            map.put("beforeImp", String.valueOf(beforeImp));
        }
        if (afterImp >= 0) {
            map.put("afterImp", String.valueOf(afterImp));
        }

        sendReport("00581|050", map, false);
    }

    /**
     * Sends one time-window record: start and end timestamps, an exceed count stored under "num",
     * and a result code. It has no channel id, unlike the other reports.
     */
    public void reportTimeStats(String packageName, int userId, int pkgType, int exceedCount, long startTime, long endTime, int resultCode) {
        Map<String, String> map = new HashMap<>();

        map.put("ap", packageName);
        map.put("userid", String.valueOf(userId));
        map.put("ci_type", String.valueOf(pkgType));

        map.put("startTime", String.valueOf(startTime));
        map.put("endTime", String.valueOf(endTime));
        map.put("num", String.valueOf(exceedCount));
        map.put("resultCode", String.valueOf(resultCode));

        sendReport("00584|050", map, false);
    }

    /**
     * Records that a notification was shown. Channel importance goes under "impt", and the
     * caller-supplied timestamp goes under "time" unchanged.
     */
    public void reportImpression(
            final String packageName, // packageName
            final int userId, // userId
            final String channelId, // channelId
            final int pkgType,
            final int importance,
            final int notifyId, // notifyId
            final long timestamp  // timestamp
    ) {
        Map<String, String> map = new HashMap<>();

        map.put("ap", packageName);
        map.put("userid", String.valueOf(userId));
        map.put("ci", channelId);
        map.put("ci_type", String.valueOf(pkgType));
        map.put("impt", String.valueOf(importance));
        map.put("notify_id", String.valueOf(notifyId));
        map.put("time", String.valueOf(timestamp));

        sendReport("00586|050", map, false);
    }

    /**
     * Records a notification click with the same package, user, channel and notify-id keys as the
     * impression report, minus importance and time.
     */
    public void reportNotifyClick(final String packageName, // packageName
                                  final int userId, // userId
                                  final String channelId, // channelId
                                  final int pkgType,
                                  final int notifyId // notifyId
    ) {
        Map<String, String> map = new HashMap<>();

        map.put("ap", packageName);
        map.put("userid", String.valueOf(userId));
        map.put("ci", channelId);
        map.put("ci_type", String.valueOf(pkgType));
        map.put("notify_id", String.valueOf(notifyId));

        sendReport("00606|050", map, false);
    }

    /**
     * Unlike the other reports, notifyId is a long here. Both timing values, tg_time and rl_time,
     * are sent as given without any range check.
     */
    public void reportDelivery(final String packageName, // packageName
                               final int userId,  // userId
                               final long notifyId, // notifyId
                               final String channelId,  // channelId
                               final int pkgType,
                               final int tg_time, // tg_time
                               final int rl_time // rl_time
    ) {
        Map<String, String> map = new HashMap<>();

        map.put("ap", packageName);
        map.put("userid", String.valueOf(userId));
        map.put("notify_id", String.valueOf(notifyId));
        map.put("ci", channelId);
        map.put("ci_type", String.valueOf(pkgType));
        map.put("tg_time", String.valueOf(tg_time));
        map.put("rl_time", String.valueOf(rl_time));

        sendReport("00583|050", map, false);
    }
}
