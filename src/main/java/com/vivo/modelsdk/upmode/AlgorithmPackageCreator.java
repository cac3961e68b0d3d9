/*
 * Rebuilds AlgorithmPackage objects by handing the Parcel to their protected constructor, which
 * also reads the nested AlgorithmFile list, and makes typed arrays of a given length.
 */
package com.vivo.modelsdk.upmode;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.modelsdk.upmode.ModelUpdateInfo.AlgorithmPackage;

final class AlgorithmPackageCreator implements Parcelable.Creator<AlgorithmPackage> {
    AlgorithmPackageCreator() {
    }

    public final AlgorithmPackage createFromParcel(Parcel parcel) {
        return new AlgorithmPackage(parcel);
    }

    public final AlgorithmPackage[] newArray(int i) {
        return new AlgorithmPackage[i];
    }
}
