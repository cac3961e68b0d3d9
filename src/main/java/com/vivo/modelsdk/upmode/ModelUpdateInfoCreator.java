/*
 * Rebuilds ModelUpdateInfo from a Parcel through its protected constructor, and makes typed arrays
 * of a given length for Parcelable.
 */
package com.vivo.modelsdk.upmode;

import android.os.Parcel;
import android.os.Parcelable;

final class ModelUpdateInfoCreator implements Parcelable.Creator<ModelUpdateInfo> {
    ModelUpdateInfoCreator() {
    }

    public final ModelUpdateInfo createFromParcel(Parcel parcel) {
        return new ModelUpdateInfo(parcel);
    }

    public final ModelUpdateInfo[] newArray(int i) {
        return new ModelUpdateInfo[i];
    }
}
