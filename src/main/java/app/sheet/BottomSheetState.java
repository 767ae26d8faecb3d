/*
 * Saves and restores a bottom sheet's settings when view state is saved. The second constructor
 * snapshots the state, the peek height and the fit-to-contents, hideable and skip-collapsed flags
 * from a BottomSheetBehavior. writeToParcel flattens them after the superclass state, and CREATOR
 * rebuilds an instance through the Parcel constructor. Both sides handle the superclass part
 * first, so it always leads the parcel.
 */
package app.sheet;

import parcel.BottomSheetStateCreator;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetState extends androidx.customview.view.AbsSavedState {

    public static final Parcelable.Creator<BottomSheetState> CREATOR = new BottomSheetStateCreator();
    public final int peekHeight;
    public final int state;
    public final boolean fitToContents;
    public final boolean hideable;
    public final boolean skipCollapsed;

    public BottomSheetState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        // The read order must match writeToParcel exactly: state, then peek height, then the
        // three flags.
        this.state = parcel.readInt();
        this.peekHeight = parcel.readInt();
        // Booleans travel as ints: the writer stores 1 or 0, and the reader treats only 1 as true.
        this.fitToContents = parcel.readInt() == 1;
        this.hideable = parcel.readInt() == 1;
        this.skipCollapsed = parcel.readInt() == 1;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.state);
        parcel.writeInt(this.peekHeight);
        parcel.writeInt(this.fitToContents ? 1 : 0);
        parcel.writeInt(this.hideable ? 1 : 0);
        parcel.writeInt(this.skipCollapsed ? 1 : 0);
    }

    /**
     * Every field is final, so later changes to the behavior are not reflected in this snapshot.
     */
    public BottomSheetState(AbsSavedState absSavedState, BottomSheetBehavior bottomSheetBehavior) {
        super(absSavedState);
        this.state = bottomSheetBehavior.getState();
        this.peekHeight = bottomSheetBehavior.getPeekHeight();
        this.fitToContents = bottomSheetBehavior.isFitToContents();
        this.hideable = bottomSheetBehavior.isHideable();
        this.skipCollapsed = bottomSheetBehavior.getSkipCollapsed();
    }
}
