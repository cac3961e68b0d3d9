/*
 * Holds metadata for one application package (name, version, uid, label, icon resource and several
 * flags) as a plain bean with getters and setters, and lets it cross process boundaries as a
 * Parcelable. writeToParcel and the Parcel constructor must handle fields in the same order, and
 * CREATOR hands unmarshalling to that constructor.
 */
package com.vivo.push.appinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.vivoannotations.NoPorGuard;

@NoPorGuard
public class AppInfo implements Parcelable {
    /**
     * package name
     */
    private String mPkgName;
    /**
     * Version name
     */
    private String mVersionName;
    /**
     * Version code
     */
    private int mVersionCode;
    //首次安装时间
    private long mFirstInstallTime;
    /**
     * uid
     */
    private int mUid;
    /**
     * application name
     */
    private String mAppName;
    /**
     * Is system application
     */
    private boolean mSystemFlag;
    /**
     * 图标资源ID
     */
    private int mIconId;
    /**
     * Exposed through isSystemSig and toString but not written to a Parcel, so it reads back as
     * false after unmarshalling; mIsPush below behaves the same way.
     */
    private boolean mSystemSig;

    private boolean mIsPush;

    private boolean mPrivateFlag;

    /**
     * Every field starts as null, 0 or false until a setter fills it.
     */
    public AppInfo() {

    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public String getAppName() {
        return mAppName;
    }

    public long getFirstInstallTime() {
        return mFirstInstallTime;
    }

    public int getIconId() {
        return mIconId;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public int getUid() {
        return mUid;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public boolean isPrivateFlag() {
        return mPrivateFlag;
    }

    public boolean isPush() {
        return mIsPush;
    }

    public boolean isSystemFlag() {
        return mSystemFlag;
    }

    public boolean isSystemSig() {
        return mSystemSig;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.mFirstInstallTime = firstInstallTime;
    }

    public void setIconId(int iconId) {
        this.mIconId = iconId;
    }

    public void setIsPush(boolean isPush) {
        this.mIsPush = isPush;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public void setPrivateFlag(boolean isPrivateFlag) {
        this.mPrivateFlag = isPrivateFlag;
    }

    public void setSystemFlag(boolean systemFlag) {
        this.mSystemFlag = systemFlag;
    }

    public void setSystemSig(boolean systemSig) {
        this.mSystemSig = systemSig;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    @Override
    public String toString() {
        // Shows only the package name, uid and three of the flags; version, name and icon fields
        // are left out.
        return "mPkgName= " + mPkgName + ", mSystemFlag= " + mSystemFlag + ", uid= " + mUid + " , mSystemSig= " + mSystemSig + ", mIsPush= " + mIsPush;
    }

    /**
     * Writes 8 of the 11 fields; mFirstInstallTime, mSystemSig and mIsPush are left out, so a copy
     * rebuilt from the Parcel has 0 and false for them. Each boolean goes out as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mUid);
        dest.writeString(this.mPkgName);
        dest.writeString(this.mVersionName);
        dest.writeInt(this.mVersionCode);
        dest.writeByte(this.mSystemFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mIconId);
        dest.writeByte(this.mPrivateFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.mAppName);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so adding or reordering a field
     * means changing both methods together, or later values are read from the wrong position. Any
     * nonzero byte becomes true.
     */
    protected AppInfo(Parcel in) {
        this.mUid = in.readInt();
        this.mPkgName = in.readString();
        this.mVersionName = in.readString();
        this.mVersionCode = in.readInt();
        this.mSystemFlag = in.readByte() != 0;
        this.mIconId = in.readInt();
        this.mPrivateFlag = in.readByte() != 0;
        this.mAppName = in.readString();
    }

    /**
     * The Parcelable framework looks up this static field to rebuild instances, and newArray
     * supplies typed arrays for parceled lists.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
