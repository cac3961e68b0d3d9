package com.vivo.modelsdk.common.upgrademode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for ModelFileDescription. It uses the raw Creator type, so createFromParcel
 * returns Object and callers must cast the result.
 */
final class ModelFileDescriptionCreator implements Parcelable.Creator {
    /**
     * Create the instance from the given {@link Parcel}.
     *
     * @param parcel The parcel to read. It will not be recycled.
     * @return An new instance of the parcelable class
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The Parcel constructor must read fields in the same order writeToParcel wrote them, or
        // every later field is misread.
        return new ModelFileDescription(parcel);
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
        // Returns a ModelFileDescription[] rather than an Object[], so the result can be cast back
        // to the element type.
        return new ModelFileDescription[size];
    }
}
