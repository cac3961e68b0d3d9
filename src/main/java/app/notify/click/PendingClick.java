/*
 * Holds one click waiting to be sent to a third-party app: its click time string, its timeout's
 * timer id, and an identity of target package plus user that NotifyClickDispatcher compares
 * against process events. Equality and hash use only message id, user and target package, so two
 * records of the same click compare equal whatever their time or timer.
 */
package app.notify.click;

import com.vivo.push.IPushInterface;

public class PendingClick {
    private String msgId;
    private String clickTime;
    private int userId;          // 所属用户
    private String pkgName;
    private String thirdPkg;
    private IPushInterface.AppIdentity pushIdentity;
    /**
     * -1 means no timeout is scheduled; the dispatcher cancels a timer only for ids of 0 or more.
     */
    private int timerTaskId = -1;

    public PendingClick(String msgId, String clickTime, int userId, String pkgName, String thirdPkg) {
        this.msgId = msgId;
        this.clickTime = clickTime;
        this.userId = userId;
        this.pkgName = pkgName;
        this.thirdPkg = thirdPkg;
        // Built once from the target package rather than the pkgName field, so process matching is
        // by the app that receives the click.
        pushIdentity = new IPushInterface.AppIdentity(thirdPkg, userId);
    }

    public String getClickTime() {
        return clickTime;
    }

    public String getMsgId() {
        return msgId;
    }

    public IPushInterface.AppIdentity getPushIdentity() {
        return pushIdentity;
    }

    public int getTimerTaskId() {
        return timerTaskId;
    }

    public void setTimerTaskId(int timerTaskId) {
        this.timerTaskId = timerTaskId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PendingClick that = (PendingClick) o;

        // 比较归属用户
        if (userId != that.userId) return false;

        // 比较msgId
        if (msgId != null ? !msgId.equals(that.msgId) : that.msgId != null) {
            return false;
        }

        // 比较第三方包名
        if (thirdPkg != null ? !thirdPkg.equals(that.thirdPkg) : that.thirdPkg != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, in the order msgId, userId, thirdPkg, so equal
        // items always hash alike.
        int result = (msgId != null ? msgId.hashCode() : 0);
        result = 31 * result + userId;
        result = 31 * result + (thirdPkg != null ? thirdPkg.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NotifyClickItem{" +
                "mMsgId='" + msgId + '\'' +
                ", mUserId=" + userId +
                ", mClickTime='" + clickTime + '\'' +
                ", mPkgName='" + pkgName + '\'' +
                ", mThirdPkg='" + thirdPkg + '\'' +
                ", mTimerTaskId=" + timerTaskId +
                '}';
    }
}
