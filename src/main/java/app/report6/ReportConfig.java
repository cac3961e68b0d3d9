/*
 * Holds static reporting settings read from the server config manager and answers type checks for
 * the report path. init must run first. It loads the numeric HSC value, the white log-type set and
 * the black event set. Until then the white set is empty, the black set is null and httpStat is 0.
 * The type checks combine the fixed lists below with these loaded sets and with ReportTypes
 * lookups.
 */
package app.report6;

import android.content.Context;

import com.vivo.push.cache.ServerConfigManagerImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util2.Logger2;
import app.util2.ReportTypes;

public class ReportConfig {

    private static final List<Long> alwaysReportTypes = Arrays.asList(1006L);
    private static final List<Long> onlineEventTypes = Arrays.asList(6L, 7L, 8L, 9L);

    private static final List<Long> offlineOnlyTypes = Arrays.asList(8L);

    /**
     * Starts empty so isSpecialType works before init. loadWhiteList replaces the whole set when
     * the config manager is available.
     */
    private static Set<Long> whiteLogTypes = new HashSet<>();
    //一些需要过滤上传的事件
    private static Set<String> blackEvents;
    /**
     * Stays at its previous value if the HSC value is missing or not an integer, because
     * loadHttpStat catches the parse failure. Only the value 1 turns isHttpStat on.
     */
    private static int httpStat = 0;

    public static void init(Context context) {
        loadHttpStat(context);
        loadWhiteList(context);
        loadBlackList(context);
    }

    private static void loadBlackList(Context context) {
        ServerConfigManagerImpl deviceIdConfig = ServerConfigManagerImpl.getInstance(context);
        if (deviceIdConfig != null) {
            blackEvents = deviceIdConfig.getBlackEventList();
        }
    }

    private static void loadHttpStat(Context context) {
        try {
            String hsc = ServerConfigManagerImpl.getInstance(context).getValueByKey("HSC");
            httpStat = Integer.parseInt(hsc);
            Logger2.d("Reporter", "isHttpStat: " + httpStat);
        } catch (Exception e) {
            Logger2.logWarn("Reporter", "parse HSC. " + e.getMessage());
        }
    }

    private static void loadWhiteList(Context context) {
        ServerConfigManagerImpl deviceIdConfig = ServerConfigManagerImpl.getInstance(context);
        if (deviceIdConfig != null) {
            whiteLogTypes = deviceIdConfig.getWhiteLogList();
        }
    }

    /**
     * True if the type is in either fixed list or in the loaded white set, or if it is a no-show
     * or send-client type. For example, 1006 always matches.
     */
    public static boolean isSpecialType(long type) {
        return onlineEventTypes.contains(type)
                || alwaysReportTypes.contains(type)
                || whiteLogTypes.contains(type)
                || isNoShowType(type)
                || isSendClientType(type);
    }

    public static boolean isHttpStat() {
        return 1 == httpStat;
    }

    public static boolean isBlackEvent(String event) {
        return blackEvents != null && blackEvents.contains(event);
    }

    private static boolean isSendClientType(long type) {
        // The long is narrowed to int before the lookup, so values outside the int range wrap.
        return ReportTypes.isSendClientEvent((int) type);
    }

    private static boolean isNoShowType(long type) {
        return ReportTypes.isNoShowEvent((int) type);
    }

    public static boolean isOnlineType(long type) {
        return onlineEventTypes.contains(type);
    }
}
