package app.util2;

/**
 * Kinds of report ids. Message result codes are the 2xxx ids (2105, 2107, 2154...) that dispatch
 * gives a message; they travel as "msg_code". The ids that clients report for a shown message, and
 * the no-show and send-client events, are not listed anywhere in this program, so no id is of those
 * kinds here and such reports take the general route.
 */
public class ReportTypes {
    public static boolean isMsgCodeType(int id) {
        return id >= 2000 && id < 3000;
    }

    public static boolean isClientType(int id) {
        return false;
    }

    public static boolean isClientReportType(int id) {
        return isClientType(id);
    }

    public static boolean isNoShowEvent(int id) {
        return false;
    }

    public static boolean isSendClientEvent(int id) {
        return false;
    }
}
