/*
 * Holds one app's shield record for a user: package, app id, notify switch status, shield source,
 * report count, operation time and sync state. Equality and hash use only appId, packageName and
 * userId, so records can change status or sync fields without changing how they match in sets and
 * maps. toAppShieldKey gives a lookup key from package and user alone.
 */
package app.shield;

import com.vivo.push.IPushInterface;

public class AppShieldInfo {
    private int appId;
    private String packageName;
    private int reportCount;
    private int shieldFlag;
    private int shieldSource;
    private int userId;
    private int notifySwitchStatus;
    private long optTime;
    /**
     * Stays 0 until set; AppShieldSyncBusinessListener sets it to 2, together with
     * syncSuccessTime, when an upload is confirmed.
     */
    private int syncStatus;
    private long syncSuccessTime;

    /**
     * reportCount starts at 1 and optTime at the current wall-clock time in milliseconds;
     * syncStatus and syncSuccessTime keep their default 0.
     */
    public AppShieldInfo(String packageName, int userId, int appId, int shieldSource, int notifySwitchStatus) {
        this.reportCount = 1;
        this.shieldFlag = 0;
        this.packageName = packageName;
        this.userId = userId;
        this.shieldSource = shieldSource;
        this.notifySwitchStatus = notifySwitchStatus;
        this.optTime = System.currentTimeMillis();
        this.appId = appId;
    }

    /**
     * appId is not part of the key, so two records for the same package and user but with
     * different app ids give keys built from the same values.
     */
    public IPushInterface.AppIdentity toAppShieldKey() {
        return new IPushInterface.AppIdentity(this.packageName, this.userId);
    }

    public int getAppId() {
        return this.appId;
    }

    public int getUserId() {
        return this.userId;
    }

    public int getNotifySwitchStatus() {
        return this.notifySwitchStatus;
    }

    public long getOptTime() {
        return this.optTime;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getReportCount() {
        return this.reportCount;
    }

    public int getShieldSource() {
        return this.shieldSource;
    }

    public int getSyncStatus() {
        return this.syncStatus;
    }

    public long getSyncSuccessTime() {
        return this.syncSuccessTime;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AppShieldInfo appInfo = (AppShieldInfo) obj;
        if (this.appId != appInfo.appId) {
            return false;
        }
        String packageName = this.packageName;
        // Two null package names count as equal.
        if (packageName == null) {
            if (appInfo.packageName != null) {
                return false;
            }
        } else if (!packageName.equals(appInfo.packageName)) {
            return false;
        }
        if (this.userId != appInfo.userId) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        String packageName = this.packageName;
        // Uses the same three fields as equals, and int overflow wraps silently. Example: null
        // package, appId 5, userId 0 gives ((0 + 31) * 31 + 5) * 31 + 0 = 29946.
        return (((((packageName == null ? 0 : packageName.hashCode()) + 31) * 31) + this.appId) * 31) + this.userId;
    }

    public void setShieldFlag(int shieldFlag) {
        this.shieldFlag = shieldFlag;
    }

    public void setNotifySwitchStatus(int notifySwitchStatus) {
        this.notifySwitchStatus = notifySwitchStatus;
    }

    public void setOptTime(long optTime) {
        this.optTime = optTime;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public void setShieldSource(int shieldSource) {
        this.shieldSource = shieldSource;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setSyncSuccessTime(long syncSuccessTime) {
        this.syncSuccessTime = syncSuccessTime;
    }

    /**
     * shieldFlag is not included in the text.
     */
    public String toString() {
        return "AppShieldInfo{mPackage='" + this.packageName + '\'' + ", mAppid=" + this.appId + ", mUserId=" + this.userId + ", mShieldSource=" + this.shieldSource + ", mNotifySwitchStatus=" + this.notifySwitchStatus + ", mSyncStatus=" + this.syncStatus + ", mSyncSuccessTime=" + this.syncSuccessTime + ", mOptTime=" + this.optTime + ", mReportCount=" + this.reportCount + '}';
    }
}
