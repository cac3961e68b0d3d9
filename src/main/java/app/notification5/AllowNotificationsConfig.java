/*
 * Holds one allow-notifications entry: a package name and a start and end time in epoch
 * milliseconds, all set only by the constructor. The settings code acts on a package only while
 * the current time lies within both bounds, each inclusive, and writes toString output to its
 * logs.
 */
package app.notification5;

/**
 * 白名单打开配置项
 */
public class AllowNotificationsConfig {
    private String pkgName;
    private long startTime;
    private long endTime;

    public AllowNotificationsConfig(String pkgName, long startTime, long endTime) {
        this.pkgName = pkgName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * 获取失效时间
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * 获取生效时间
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 获取包名
     */
    public String getPkgName() {
        return pkgName;
    }

    @Override public String toString() {
        return "AllowNotificationsCfg{" +
            "mPkgName='" + pkgName + '\'' +
            ", mStartTime=" + startTime +
            ", mEndTime=" + endTime +
            '}';
    }
}
