package com.vivo.modelsdk.common.upgrademode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for the nested FileInfo. It uses the raw Creator type, so callers receive
 * Object and must cast.
 */
final class FileInfoCreator implements Parcelable.Creator {
    /**
     * Create the instance from the given {@link Parcel}.
     *
     * @param parcel The parcel to read. It will not be recycled.
     * @return An new instance of the parcelable class
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The Parcel constructor must read fields in the same order they were written, or later
        // fields are misread.
        return new ModelFileDescription.FileInfo(parcel);
    }

    /**
     * Create a new array of the parcelable class.
     *
     * @param size Size of the array. Guaranteed to be greater than or equal to zero.
     * @return An array of type <code>T</code>, the specialization of this class. May be <code>
     * null</code> if objects of type <code>T</code> are not supported for arrays.
     */
    @Override
    public final Object[] newArray(int size) {
        // Returns a FileInfo[] so the result can be cast back to the element type.
        return new ModelFileDescription.FileInfo[size];
    }
}
