/*
 * Holds the timing state of one notification click for one app identity: the message id, when the
 * click happened, when the target app came to the front, when it left, and whether the launch
 * delay was already reported. The predicate methods decide which report a caller may send. reset
 * clears the message and timings after a usage report, so the item can be reused for the next
 * click.
 */
package push.noticeclick;

import com.vivo.push.IPushInterface;

public class NoticeClickItem {
    private boolean hadReportedUpTime;
    private IPushInterface.AppIdentity mAppIdentity;
    private long mAppOpenTime;
    private long mAppExitTime;
    private long mClickTime;
    private long mMsgId;
    private String notifyPkg;

    public NoticeClickItem(String pkgName, int userId, long clickTime, long msgId) {
        this.mAppIdentity = new IPushInterface.AppIdentity(pkgName, userId);
        this.mClickTime = clickTime;
        this.mMsgId = msgId;
    }

    /**
     * Passes once per click: for example click 1000 and open 1500 give a reportable 500 ms delay,
     * while an open before the click or a zero message id blocks it.
     */
    public boolean canReportUpTime() {
        return this.mMsgId > 0 && this.mAppOpenTime > 0 &&
                this.mAppOpenTime >= this.mClickTime && !this.hadReportedUpTime;
    }

    /**
     * Unlike canReportUpTime it ignores the reported flag; for example click 1000, open 1500 and
     * exit 9500 give 8000 ms of use.
     */
    public boolean canReportUseTime() {
        return this.mMsgId > 0 && this.mAppExitTime >= this.mAppOpenTime
                && this.mAppOpenTime >= this.mClickTime;
    }

    public long getAppExitTime() {
        return this.mAppExitTime;
    }

    public IPushInterface.AppIdentity getAppIdentity() {
        return this.mAppIdentity;
    }

    public long getClickTime() {
        return this.mClickTime;
    }

    public long getMsgId() {
        return this.mMsgId;
    }

    public long getAppOpenTime() {
        return this.mAppOpenTime;
    }

    public String getAppPackageName() {
        IPushInterface.AppIdentity appIdentity = this.mAppIdentity;
        return appIdentity != null ? appIdentity.getPackageName() : "";
    }

    public String getNotifyPkg() {
        return notifyPkg;
    }

    public int getAppUserId() {
        IPushInterface.AppIdentity appIdentity = this.mAppIdentity;
        if (appIdentity != null) {
            return appIdentity.getUserId();
        }
        return 0;
    }

    public boolean isHadReportedUpTime() {
        return this.hadReportedUpTime;
    }

    public boolean isAppOpenedAfterClick() {
        return this.mMsgId > 0 && this.mAppOpenTime > 0 && this.mAppOpenTime >= this.mClickTime;
    }

    /**
     * Equal times mark an app that was already in front when its notification was clicked, because
     * the monitor then copies the click time into the open time.
     */
    public boolean isOpenedAtClick() {
        return this.mAppOpenTime == this.mClickTime;
    }

    /**
     * The identity and notify package are kept, so the same item serves later clicks on that app.
     */
    public void reset() {
        this.mMsgId = 0L;
        this.mClickTime = 0L;
        this.mAppOpenTime = 0L;
        this.mAppExitTime = 0L;
        this.hadReportedUpTime = false;
    }

    public void setAppExitTime(long appExitTime) {
        this.mAppExitTime = appExitTime;
    }

    public void setClickTime(long clickTime) {
        this.mClickTime = clickTime;
    }

    public void setHadReportedUpTime(boolean hadReportedUpTime) {
        this.hadReportedUpTime = hadReportedUpTime;
    }

    public void setMsgId(long msgId) {
        this.mMsgId = msgId;
    }

    public void setAppOpenTime(long appOpenTime) {
        this.mAppOpenTime = appOpenTime;
    }

    public void setNotifyPkg(String notifyPkg) {
        this.notifyPkg = notifyPkg;
    }

    @Override
    public String toString() {
        return "NoticeClickItem{mAppIdentity=" + this.mAppIdentity + ", mMsgId=" + this.mMsgId + ", mClickTime=" + this.mClickTime + ", mAppOpenTime=" + this.mAppOpenTime + ", mAppExitTime=" + this.mAppExitTime + ", mHadReportedUpTime=" + this.hadReportedUpTime + '}';
    }
}
