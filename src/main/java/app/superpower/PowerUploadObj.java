/*
 * Holds one upload record for a package under a user: device state, upload type, operation type
 * and the creation time in milliseconds. Identity for equals and hashCode rests only on package
 * name and user id, so two records for the same package and user match as set members or map keys
 * even when their state, types or times differ.
 */
package app.superpower;

import java.util.Objects;

public class PowerUploadObj {
    private int mDeviceState;
    private String mPkgName;
    private int mUserId;
    private long mUpdataTime;
    private int mUploadType;
    private int mOperationType;

    /**
     * The sender's system id is stored as the user id, and the timestamp comes from the clock at
     * construction rather than from the caller.
     */
    public PowerUploadObj(String pkgName, int senderSysId, int mUploadType,
                          int mOperationType, int state) {
        this.mPkgName = pkgName;
        this.mUserId = senderSysId;
        this.mUploadType = mUploadType;
        this.mOperationType = mOperationType;
        this.mDeviceState = state;
        this.mUpdataTime = System.currentTimeMillis();
    }

    public int getDeviceState() {
        return mDeviceState;
    }

    public int getOperationType() {
        return mOperationType;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public long getUpdateTime() {
        return mUpdataTime;
    }

    public int getUploadType() {
        return mUploadType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PowerUploadObj powerUploadObj = (PowerUploadObj) o;
        // State, types and time are ignored here; Objects.equals lets two null package names count
        // as equal.
        return mUserId == powerUploadObj.mUserId
                && Objects.equals(mPkgName, powerUploadObj.mPkgName);
    }

    public int getUserId() {
        return mUserId;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields equals compares, so equal records always land in the same
        // bucket.
        return Objects.hash(mPkgName, mUserId);
    }

    @Override
    public String toString() {
        return "SuPowerUploadObj{" +
                "mDeviceState=" + mDeviceState +
                ", mPkgName='" + mPkgName + '\'' +
                ", mUserId=" + mUserId +
                ", mUpdataTime=" + mUpdataTime +
                ", mUploadType=" + mUploadType +
                ", mOperationType=" + mOperationType +
                '}';
    }
}
