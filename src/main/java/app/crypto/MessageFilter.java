/*
 * Decides whether an arriving notification is shown now, held for a network condition, or dropped
 * as stale.
 */
package app.crypto;

import android.content.Context;

import app.push.command.OnNotifyArrivedCommand;
import app.util2.NetUtils;
import app.util2.Logger2;

public class MessageFilter {

    /**
     * @return 0 通过进行通知显示
     *          1 仅wifi下显示
     *          2 不通过
     */
    public static int validate(Context context, OnNotifyArrivedCommand command) {
        // The network check runs first, so a message that is both network-restricted and expired
        // returns 1, not 2.
        if (isWifiOnly(context, command)) {
            Logger2.logForClient(context, command.getNotifyId() + " is only show by wifi");
            return 1;
        } else if (Math.abs(System.currentTimeMillis() - command.getArriveTime()) > command.getMessageInfo().getTimeOut()) {
            Logger2.logForClient(context, command.getNotifyId() + " is out of time");
            return 2;
        }
        return 0;
    }

    public static boolean isWifiOnly(Context context, OnNotifyArrivedCommand command) {
        // Only a network-show value of 1 restricts display, and only while the connection kind is
        // other than 5.
        return command.getNotificationInfo().getNetworkShow() == 1 && NetUtils.getConnectionKind(context) != 5;
    }
}
