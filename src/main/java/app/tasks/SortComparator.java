/*
 * A comparator with two modes picked by kind. Kind 0 orders ApplicationInfo objects by lowercased
 * label, fetched from the PackageManager held in context. Any other kind orders MaterialButtons of
 * the MaterialButtonToggleGroup held in context. The context must match the kind, because compare
 * casts it accordingly.
 */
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
     * Holds a PackageManager for kind 0 and a MaterialButtonToggleGroup otherwise. A mismatch
     * fails with ClassCastException inside compare.
     */
    public final Object context;

    public SortComparator(Object context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (this.kind) {
            case 0:
                PackageManager packageManager = (PackageManager) this.context;
                String leftLabel = packageManager.getApplicationLabel((ApplicationInfo) left).toString().toLowerCase(Locale.ROOT);
                String rightLabel = packageManager.getApplicationLabel((ApplicationInfo) right).toString().toLowerCase(Locale.ROOT);
                // == catches only the same String instance; equal but distinct labels reach
                // compareTo, which also returns 0.
                return leftLabel == rightLabel ? 0 : ((Comparable) leftLabel).compareTo(rightLabel);
            default:
                MaterialButton leftButton = (MaterialButton) left;
                MaterialButton rightButton = (MaterialButton) right;
                // Boolean ordering puts false before true. Buttons compare first by checked, then by
                // pressed state, then by position in the group.
                int order = Boolean.valueOf(leftButton.isChecked()).compareTo(Boolean.valueOf(rightButton.isChecked()));
                if (order == 0) {
                    order = Boolean.valueOf(leftButton.isPressed()).compareTo(Boolean.valueOf(rightButton.isPressed()));
                    if (order == 0) {
                        MaterialButtonToggleGroup group = (MaterialButtonToggleGroup) this.context;
                        // Buttons tied on both flags fall back to their child index in the group.
                        // For example, indices 2 and 0 compare positive, so the button at index 0
                        // sorts first.
                        return Integer.valueOf(group.indexOfChild(leftButton)).compareTo(Integer.valueOf(group.indexOfChild(rightButton)));
                    }
                }
                return order;
        }
    }
}
