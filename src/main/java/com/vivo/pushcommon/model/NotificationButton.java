/*
 * Holds one notification action button: its label, content index and position, the message id and
 * package it belongs to, a skip target and type, and the PendingIntent fired on tap. It crosses
 * process boundaries as an Android Parcelable. writeToParcel flattens the fields, and CREATOR
 * rebuilds an instance through the protected Parcel constructor, which must read them back in the
 * same order.
 */
package com.vivo.pushcommon.model;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.vivoannotations.NoPorGuard;

@NoPorGuard
public class NotificationButton implements Parcelable {
    private String mBtnName;
    private int mContentIndex;
    private int mPosition;
    private PendingIntent mPendingIntent;
    private String mMsgId;
    private String mMsgPkg;
    private String mSkipContent;
    private int mSkipType;

    public NotificationButton() {
    }

    public String getBtnName() {
        return this.mBtnName;
    }

    public int getContentIndex() {
        return this.mContentIndex;
    }

    public PendingIntent getPendingIntent() {
        return this.mPendingIntent;
    }

    public int getPosition() {
        return this.mPosition;
    }

    public void setBtnName(String btnName) {
        this.mBtnName = btnName;
    }

    public void setContentIndex(int contentIndex) {
        this.mContentIndex = contentIndex;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.mPendingIntent = pendingIntent;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public String getMsgId() {
        return this.mMsgId;
    }

    public void setMsgId(String msgId) {
        this.mMsgId = msgId;
    }

    public String getMsgPkg() {
        return this.mMsgPkg;
    }

    public void setMsgPkg(String msgPkg) {
        this.mMsgPkg = msgPkg;
    }

    public String getSkipContent() {
        return this.mSkipContent;
    }

    public void setSkipContent(String skipContent) {
        this.mSkipContent = skipContent;
    }

    public int getSkipType() {
        return this.mSkipType;
    }

    public void setSkipType(int skipType) {
        this.mSkipType = skipType;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings, then three ints, then the PendingIntent. The Parcel constructor reads
     * them in this exact sequence, so adding or reordering a field here needs the same change
     * there, or every later value lands in the wrong field.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mBtnName);
        parcel.writeString(this.mSkipContent);
        parcel.writeString(this.mMsgId);
        parcel.writeString(this.mMsgPkg);
        parcel.writeInt(this.mSkipType);
        parcel.writeInt(this.mContentIndex);
        parcel.writeInt(this.mPosition);
        parcel.writeParcelable(this.mPendingIntent, flags);
    }

    protected NotificationButton(Parcel parcel) {
        super();
        this.mBtnName = parcel.readString();
        this.mSkipContent = parcel.readString();
        this.mMsgId = parcel.readString();
        this.mMsgPkg = parcel.readString();
        this.mSkipType = parcel.readInt();
        this.mContentIndex = parcel.readInt();
        this.mPosition = parcel.readInt();
        // Uses the class loader of PendingIntent itself, because the Parcel stores only the class
        // name and needs a loader to resolve it.
        this.mPendingIntent = parcel.readParcelable(PendingIntent.class.getClassLoader());
    }

    /**
     * Parcelable requires this to unparcel instances; newArray only allocates an array of nulls of
     * the given size.
     */
    public static final Parcelable.Creator<NotificationButton> CREATOR = new Parcelable.Creator<NotificationButton>() {
        public NotificationButton createFromParcel(Parcel parcel) {
            return new NotificationButton(parcel);
        }

        public NotificationButton[] newArray(int size) {
            return new NotificationButton[size];
        }
    };
}
