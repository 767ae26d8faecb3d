package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.sheet.BottomSheetState;

/**
 * Parcelable creator of BottomSheetState.
 */
public final class CreatorFactory implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public CreatorFactory(int kind) {
        this.kind = kind;
    }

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
