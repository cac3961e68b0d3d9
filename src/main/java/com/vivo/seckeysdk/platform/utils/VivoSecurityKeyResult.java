/*
 * Immutable result of a keystore operation that can pass through a Parcel. The one-argument
 * constructor builds error results that carry only a code, while the full constructor copies the
 * service's fields. The Parcel constructor and writeToParcel read and write the same six fields in
 * the same order.
 */
package com.vivo.seckeysdk.platform.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class VivoSecurityKeyResult implements Parcelable {

    /**
     * Error-only form: keyVersion and needUpdateKey become -1, and the arrays and the id are null.
     */
    public VivoSecurityKeyResult(int resultCode) {
        this.resultCode = resultCode;

        this.operateData = null;
        this.keyVersion = -1;
        this.uniqueId = null;
        this.publicKeyHash = null;
        this.needUpdateKey = -1;
    }

    public VivoSecurityKeyResult(int resultCode, byte[] operateData, int keyVersion,
                                 String uniqueId, byte[] publicKeyHash, int needUpdateKey) {
        this.resultCode = resultCode;
        // The arrays are stored by reference, so later changes the caller makes to them are
        // visible here.
        this.operateData = operateData;
        this.keyVersion = keyVersion;
        this.uniqueId = uniqueId;
        this.publicKeyHash = publicKeyHash;
        this.needUpdateKey = needUpdateKey;
    }

    public final int resultCode;

    public final byte[] operateData;
    public final int keyVersion;
    public final String uniqueId;
    public final byte[] publicKeyHash;
    public final int needUpdateKey;

    public String getUniqueId() {
        return uniqueId;
    }

    public static final Creator<VivoSecurityKeyResult> CREATOR
            = new Creator<VivoSecurityKeyResult>() {
        @Override
        public VivoSecurityKeyResult createFromParcel(Parcel source) {
            return new VivoSecurityKeyResult(source);
        }

        @Override
        public VivoSecurityKeyResult[] newArray(int size) {
            return new VivoSecurityKeyResult[size];
        }
    };

    /**
     * Must read the fields in exactly the order writeToParcel writes them; a mismatch shifts every
     * later field.
     */
    protected VivoSecurityKeyResult(Parcel in) {
        this.resultCode = in.readInt();
        this.operateData = in.createByteArray();
        this.keyVersion = in.readInt();
        this.uniqueId = in.readString();
        this.publicKeyHash = in.createByteArray();
        this.needUpdateKey = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination is skipped silently instead of throwing.
        if (dest != null) {
            dest.writeInt(resultCode);
            // writeByteArray accepts null and createByteArray reads it back as null, so error
            // results survive the round trip.
            dest.writeByteArray(operateData);
            dest.writeInt(keyVersion);
            dest.writeString(uniqueId);
            dest.writeByteArray(publicKeyHash);
            dest.writeInt(needUpdateKey);
        }
    }
}
