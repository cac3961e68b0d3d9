/*
 * Tests whether a notification has the group-summary flag; the mask ignores other flag bits, and a
 * null notification yields false.
 */
package app.util2;

import android.app.Notification;

public class NotificationUtils {

    /**
     * 检查通知栏消息是否为折叠消息
     *
     * @param notification 通知栏消息
     * @return true，折叠消息；false，非折叠消息
     * **/
    public static boolean isGroupSummary(Notification notification){
        if (notification == null) return false;
        int flags = notification.flags;
        return ((flags & Notification.FLAG_GROUP_SUMMARY) == Notification.FLAG_GROUP_SUMMARY);
    }

}
