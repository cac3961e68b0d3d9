/*
 * Turns a time interval into per-day totals stored as SurRateItem events. Each interval is
 * rejected if empty or reversed, or if it spans more than maxDays days. Otherwise it is cut at
 * each local midnight, and each piece's length is added to the stored record for the piece's start
 * date. reportTcpTime's pieces are added to netSurvive and reportNetTime's pieces to tcpSurvive.
 * NetworkMonitor calls the first with network spans and LongConnectMonitor the second with
 * long-connection spans.
 */
package monitor;

import android.util.Pair;

import com.vivo.push.restructure.PushCoreController;

import java.util.Calendar;

import app.eventmsg.EventDbOperator;
import app.util2.DateUtils2;
import app.util2.Logger2;

public class SurRateStatistics {
    public static boolean debugEnabled = false;
    /**
     * Cap in days, used both for the up-front span check and for the split loop's iteration limit.
     */
    public static int maxDays = 7;

    public static void reportTcpTime(String netType, Pair<Long, Long> tcpTime){
        // Equal or reversed start and end are dropped without saving anything.
        if (tcpTime.first >= tcpTime.second) {
            Logger2.error("SurRateStatistics", "time invalid");
            return;
        }

        if (isBeyondMaxDay(tcpTime.first, tcpTime.second)) {
            Logger2.error("SurRateStatistics", "isBeyondMaxDay()---> true");
            Logger2.writeToFile(PushCoreController.getInstance().getContext(), "isBeyondMaxDay()---> true");
            return;
        }
        Calendar tcpStartCal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        tcpStartCal.setTimeInMillis(tcpTime.first);
        now.setTimeInMillis(tcpTime.second);

        int reportCount = 0;
        //跨天时按天拆分保存
        while (isDifferentDay(tcpStartCal, now)) {
            Calendar tomorrowZero = nextDayStart(tcpStartCal);
            saveTcpSegment(netType, tcpStartCal, tomorrowZero);
            tcpStartCal = tomorrowZero;

            reportCount++;
            // Bounds the loop: after more than maxDays pieces it stops splitting and the rest is
            // saved as one piece under the current start date.
            if (reportCount > maxDays) {
                Logger2.error("SurRateStatistics", "addUpNetTime() reportCount > 7");
                Logger2.writeToFile(PushCoreController.getInstance().getContext(), "addUpNetTime() reportCount > 7");
                break;
            }
        }
        // The last piece, or the whole interval when it lies within one day, is saved here.
        saveTcpSegment(netType, tcpStartCal, now);
    }

    public static void reportNetTime(String netType, Pair<Long, Long> netTime){
        if (netTime.first >= netTime.second) {
            Logger2.error("SurRateStatistics", "time invalid");
            return;
        }

        if (isBeyondMaxDay(netTime.first, netTime.second)) {
            Logger2.error("SurRateStatistics", "isBeyondMaxDay()---> true");
            Logger2.writeToFile(PushCoreController.getInstance().getContext(), "isBeyondMaxDay()---> true");
            return;
        }

        Calendar netStartCal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        netStartCal.setTimeInMillis(netTime.first);
        now.setTimeInMillis(netTime.second);

        int reportCount = 0;
        //跨天时按天拆分保存
        while (isDifferentDay(netStartCal, now)) {
            Calendar tomorrowZero = nextDayStart(netStartCal);
            saveNetSegment(netType, netStartCal, tomorrowZero);
            netStartCal = tomorrowZero;

            reportCount++;
            if (reportCount > maxDays) {
                Logger2.error("SurRateStatistics", "addUpNetTime() reportCount > 7");
                Logger2.writeToFile(PushCoreController.getInstance().getContext(), "addUpNetTime() reportCount > 7");
                break;
            }
        }
        saveNetSegment(netType, netStartCal, now);
    }


    /**
     * 在 targetCal 基础上取次日零时零分
     */
    private static Calendar nextDayStart(Calendar targetCal) {
        if (targetCal == null) return null;
        Calendar nextDayStart = Calendar.getInstance();
        nextDayStart.set(
                targetCal.get(Calendar.YEAR),
                targetCal.get(Calendar.MONTH),
                targetCal.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        // Adds 24 hours to that day's midnight to get the start of the next day.
        nextDayStart.add(Calendar.HOUR_OF_DAY, 24);
        return nextDayStart;
    }

    /**
     * 时间区间是否超过 maxDays 天
     */
    private static boolean isBeyondMaxDay(long startTime, long endTime) {
        // maxDays * 86400000 is 604800000 ms for the default of 7; abs makes the check independent
        // of argument order.
        return Math.abs(endTime - startTime) > maxDays * 86400000L;
    }

    /**
     * 两个时间是否不在同一天（任一为 null 时也视为不同）
     */
    private static boolean isDifferentDay(Calendar startCal, Calendar endCal) {
        // Compares year and day of year, so 31 Dec and 1 Jan of the next year count as different
        // days.
        return !(startCal != null && endCal != null &&
                startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) &&
                startCal.get(Calendar.DAY_OF_YEAR) == endCal.get(Calendar.DAY_OF_YEAR));
    }

    private static void saveTcpSegment(String netType, Calendar segmentStart, Calendar segmentEnd) {
        if (segmentStart != null && segmentEnd != null) {
            SurRateItem item = new SurRateItem(netType, DateUtils2.formatDate(segmentStart.getTimeInMillis()));
            // fillParams runs before the addition, so the piece's length is added to the
            // netSurvive value the item holds after that call, and saveEvent writes the sum back.
            EventDbOperator.getInstance().fillParams(item);
            item.setNetSurvive(item.getNetSurvive() + segmentEnd.getTimeInMillis() - segmentStart.getTimeInMillis());

            EventDbOperator.getInstance().saveEvent(item);
            if (debugEnabled) {
                Logger2.writeToFile(PushCoreController.getInstance().getContext(), "累加联网时长： " + (segmentEnd.getTimeInMillis() - segmentStart.getTimeInMillis()) + "ms：" + item.toMap());
                Logger2.debug("SurRateStatistics", "累加联网时长：" + item.toString());
            }
        }
    }

    private static void saveNetSegment(String netType, Calendar segmentStart, Calendar segmentEnd) {
        if (segmentStart != null && segmentEnd != null) {
            SurRateItem item = new SurRateItem(netType, DateUtils2.formatDate(segmentStart.getTimeInMillis()));
            EventDbOperator.getInstance().fillParams(item);
            // Same accumulation as saveTcpSegment, but into tcpSurvive.
            item.setTcpSurvive(item.getTcpSurvive() + segmentEnd.getTimeInMillis() - segmentStart.getTimeInMillis());

            EventDbOperator.getInstance().saveEvent(item);
            if (debugEnabled) {
                Logger2.writeToFile(PushCoreController.getInstance().getContext(), "累加在线时长 " + (segmentEnd.getTimeInMillis() - segmentStart.getTimeInMillis()) + "ms：" + item.toMap());
                Logger2.debug("SurRateStatistics", "累加在线时长：" + item.toString());
            }
        }
    }
}
