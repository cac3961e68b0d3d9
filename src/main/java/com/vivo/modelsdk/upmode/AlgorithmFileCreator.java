/*
 * Rebuilds AlgorithmFile objects from a Parcel through their protected Parcel constructor, and
 * makes typed arrays of a requested length for Parcelable.
 */
package com.vivo.modelsdk.upmode;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.modelsdk.upmode.ModelUpdateInfo.AlgorithmFile;

final class AlgorithmFileCreator implements Parcelable.Creator<AlgorithmFile> {
    AlgorithmFileCreator() {
    }

    public final AlgorithmFile createFromParcel(Parcel parcel) {
        return new AlgorithmFile(parcel);
    }

    public final AlgorithmFile[] newArray(int i) {
        return new AlgorithmFile[i];
    }
}
