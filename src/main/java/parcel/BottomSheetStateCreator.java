package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.sheet.BottomSheetState;

/**
 * Parcelable creator of BottomSheetState.
 */
public final class BottomSheetStateCreator implements Parcelable.ClassLoaderCreator {
    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader loader) {
        return new BottomSheetState(parcel, loader);
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new BottomSheetState(parcel, null);
    }

    @Override
    public final Object[] newArray(int size) {
        return new BottomSheetState[size];
    }
}
