/*
 * Holds one ad monitoring report: the URLs to report, a message id, the owning user id, the ad
 * type and a package name, plus a numeric monitor id. It is a plain mutable holder, and only
 * toString reads the monitor id, which has no getter.
 */
package ad.model;

/**
 * 广告监控上报实体类
 *
 */
public class AdMonitorMessage{
    /**
     * Stays -1 until setMonitorId is called.
     */
    private long mId = -1;

    /* 上报url信息 */
    private String mUrls = "";

    /* 消息Id */
    private String mMsgId = "";

    /* 消息所属的userId */
    private int mUserId = -1;

    /* 广告类型 */
    private String mAdType;

    /* 需要上报广告栏位包名*/
    private String mPkg;

    public AdMonitorMessage() {
    }

    /**
     * Leaves the monitor id at -1. The no-argument constructor instead leaves urls and message id
     * as empty strings, and ad type and package as null.
     */
    public AdMonitorMessage(String msgId, int userId, String urls, String adType, String pkg) {
        mMsgId = msgId;
        mUserId = userId;
        mUrls = urls;
        mAdType = adType;
        mPkg = pkg;
    }

    public String getAdType() {
        return mAdType;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public String getPkg() {
        return mPkg;
    }

    public String getUrls() {
        return mUrls;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setAdType(String adType) {
        mAdType = adType;
    }

    public void setMonitorId(long id) {
        mId = id;
    }

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    public void setPkg(String pkg) {
        mPkg = pkg;
    }

    public void setUrls(String urls) {
        mUrls = urls;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    @Override
    public String toString() {
        return "AdMonitorMessage{" +
                "mId=" + mId +
                ", mUrls='" + mUrls + '\'' +
                ", mMsgId='" + mMsgId + '\'' +
                ", mUserId=" + mUserId +
                ", mAdType='" + mAdType + '\'' +
                ", mPkg='" + mPkg + '\'' +
                '}';
    }
}
