/*
 * Describes one app package's push state: its installed version code and name, its push version,
 * and whether push is enabled and whether it is blacklisted. The package name is fixed at
 * construction and must be non-empty. The other fields stay mutable; the two versions start at -1
 * and both flags start false until set.
 */
package com.vivo.pushcommon.model;

import android.text.TextUtils;

public class PushPackageInfo {
    private long mPushVersion;
    private int mPackageVersion;
    private String mVersionName;
    private boolean mInBlackList;
    private boolean mPushEnable;
    private final String mPackageName;

    public PushPackageInfo(String packageName) {
        super();
        this.mPushVersion = -1;
        this.mPackageVersion = -1;
        this.mInBlackList = false;
        this.mPushEnable = false;
        // A null or empty name throws IllegalAccessError, which is an Error rather than an
        // Exception, so an ordinary catch (Exception e) block will not catch it.
        if(TextUtils.isEmpty(packageName)) {
            throw new IllegalAccessError("PushPackageInfo need a non-null pkgName.");
        }

        this.mPackageName = packageName;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public int getPackageVersion() {
        return this.mPackageVersion;
    }

    public String getVersionName() {
        return this.mVersionName;
    }

    public long getPushVersion() {
        return this.mPushVersion;
    }

    public boolean getInBlackList() {
        return this.mInBlackList;
    }

    public boolean getPushEnable() {
        return this.mPushEnable;
    }

    public void setInBlackList(boolean inBlackList) {
        this.mInBlackList = inBlackList;
    }

    public void setPackageVersion(int packageVersion) {
        this.mPackageVersion = packageVersion;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    public void setPushEnable(boolean pushEnable) {
        this.mPushEnable = pushEnable;
    }

    public void setPushVersion(long pushVersion) {
        this.mPushVersion = pushVersion;
    }

    /**
     * Lists the package name, push and package versions, and both flags, for logging.
     */
    public String toString() {
        return "PushPackageInfo{mPackageName=" + this.mPackageName + ", mPushVersion=" + this.mPushVersion +
                ", mPackageVersion=" + this.mPackageVersion + ", mInBlackList=" + this.mInBlackList +
                ", mPushEnable=" + this.mPushEnable + '}';
    }
}
