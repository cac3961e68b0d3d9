/*
 * Holds one record of data-traffic usage: a package name, user id, network type, date, byte count
 * and an installed flag. Each field is read and written through plain getters and setters with no
 * validation. Numeric fields start at zero, strings start empty and the user id starts at -1, so
 * an item that was never filled in reports those values rather than null.
 */
package com.vivo.push.model;

import com.vivo.vivoannotations.NoPorGuard;

@NoPorGuard
public class FlowDataItem {
    private long mDataBytes = 0;
    private long mDate = 0;
    private int mInstalled = 0;
    private String mNetworkType = "";
    private String mPackageName = "";
    /**
     * Starts at -1 rather than 0, so an unset user id differs from user 0.
     */
    private int mUserId = -1;

    public long getDataBytes() {
        return this.mDataBytes;
    }

    public long getDate() {
        return this.mDate;
    }

    public int getInstalled() {
        return this.mInstalled;
    }

    public String getNetworkType() {
        return this.mNetworkType;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public int getUserId() {
        return this.mUserId;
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
        // Strings are quoted and the other fields are not, for example
        // FlowDataItem{mPackageName='a', mDate=0, ...}.
        return "FlowDataItem{mPackageName='" + this.mPackageName + "', mDate=" + this.mDate + ", mNetworkType='" + this.mNetworkType + "', mDataBytes=" + this.mDataBytes + ", mInstalled=" + this.mInstalled + ", mUserId=" + this.mUserId + "}";
    }
}
