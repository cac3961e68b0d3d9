/*
 * Adds to the thirteen inherited flags the fields that identify and schedule a report: Android and
 * ROM versions, build number, client id, earliest report time and a first-report marker.
 * SpSystemCallbackStore writes every field to JSON. ClickStatusReporter reads reportDate and
 * canReportDifference to decide when to report, and buildNumber to decide when to reset.
 */
package sysnotify;

/**
 * 下拉状态栏各个位置点击状态存储，读取数据格式
 */
public class SystemCallbackBean extends SystemNotifyStatus {
    private String systemVersion;  //安卓系统版本号
    private String systemRomVersion; //ROM系统版本号原样回传
    private String buildNumber;    //build_number
    /**
     * Milliseconds as from System.currentTimeMillis; ClickStatusReporter reports only once the
     * current time has reached this value.
     */
    private long reportDate;  //上报时间，当前时间早于该时间时不上报
    private int canReportDifference; //默认为0，上报后置为1；为1时仅在有新的状态时上报
    private String clientId; //clientId


    public SystemCallbackBean() {
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public int getCanReportDifference() {
        return canReportDifference;
    }

    public String getClientId() {
        return clientId;
    }

    public long getReportDate() {
        return reportDate;
    }

    public String getSystemRomVersion() {
        return systemRomVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setCanReportDifference(int canReportDifference) {
        this.canReportDifference = canReportDifference;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setReportDate(long reportDate) {
        this.reportDate = reportDate;
    }

    public void setSystemRomVersion(String systemRomVersion) {
        this.systemRomVersion = systemRomVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    /**
     * Lists only the fields of this class; the thirteen inherited flags are left out.
     */
    @Override
    public String toString() {
        return "SystemCallbackBean{" +
                "mSystemVersion='" + systemVersion + '\'' +
                ", mSystemRomVersion='" + systemRomVersion + '\'' +
                ", mBuildNumber='" + buildNumber + '\'' +
                ", mReportDate=" + reportDate +
                ", mCanReportDifference=" + canReportDifference +
                ", mClientID='" + clientId + '\'' +
                '}';
    }
}
