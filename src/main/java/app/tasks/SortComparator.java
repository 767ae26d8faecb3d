package app.tasks;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;
import java.util.Locale;

public final class SortComparator implements Comparator {
    public final int kind;
    /**
     * Holds a PackageManager for kind 0 and a MaterialButtonToggleGroup for every other kind. A
     * mismatch fails with ClassCastException.
     */
    public final Object context;

    public SortComparator(Object context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                PackageManager packageManager = (PackageManager) this.context;
                // Labels are lowercased with Locale.ROOT so the ordering ignores case.
                String lowerCase = packageManager.getApplicationLabel((ApplicationInfo) obj).toString().toLowerCase(Locale.ROOT);
                String lowerCase2 = packageManager.getApplicationLabel((ApplicationInfo) obj2).toString().toLowerCase(Locale.ROOT);
                // The identity check is only a shortcut. Equal text still compares to 0 through
                // compareTo.
                return lowerCase == lowerCase2 ? 0 : ((Comparable) lowerCase).compareTo(lowerCase2);
            default:
                MaterialButton materialButton = (MaterialButton) obj;
                MaterialButton materialButton2 = (MaterialButton) obj2;
                // Boolean ordering puts false before true. Buttons compare first by checked, then by
                // pressed state, then by position in the group.
                int compareTo = Boolean.valueOf(materialButton.isChecked()).compareTo(Boolean.valueOf(materialButton2.isChecked()));
                if (compareTo == 0) {
                    compareTo = Boolean.valueOf(materialButton.isPressed()).compareTo(Boolean.valueOf(materialButton2.isPressed()));
                    if (compareTo == 0) {
                        MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) this.context;
                        // A button that is not in the group has index -1 and sorts before all
                        // children.
                        return Integer.valueOf(materialButtonToggleGroup.indexOfChild(materialButton)).compareTo(Integer.valueOf(materialButtonToggleGroup.indexOfChild(materialButton2)));
                    }
                }
                return compareTo;
        }
    }
}
