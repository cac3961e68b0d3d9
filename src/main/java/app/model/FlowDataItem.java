/*
 * Mutable record of the data bytes one package used on one network type on a given date for a
 * user. Setters store values as given, and toString prints every field.
 */
package app.model;

public class FlowDataItem {
    /**
     * Until a setter runs, the strings are empty rather than null and the numbers are zero.
     */
    private String mPackageName = "";
    private long mDate = 0;
    private String mNetworkType = "";
    private long mDataBytes = 0;
    private int mInstalled = 0;
    /**
     * Stays -1 until a user id is set.
     */
    private int mUserId = -1;

    public FlowDataItem() {
    }

    public long getDataBytes() {
        return mDataBytes;
    }

    public long getDate() {
        return mDate;
    }

    public int getInstalled() {
        return mInstalled;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setDataBytes(long dataBytes) {
        this.mDataBytes = dataBytes;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public void setInstalled(int installed) {
        this.mInstalled = installed;
    }

    public void setNetworkType(String networkType) {
        this.mNetworkType = networkType;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    @Override
    public String toString() {
        return "FlowDataItem{" +
                "mPackageName='" + mPackageName + '\'' +
                ", mDate=" + mDate +
                ", mNetworkType='" + mNetworkType + '\'' +
                ", mDataBytes=" + mDataBytes +
                ", mInstalled=" + mInstalled +
                ", mUserId=" + mUserId +
                '}';
    }
}
