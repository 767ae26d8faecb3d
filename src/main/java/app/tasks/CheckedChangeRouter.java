/*
 * Single checked-change listener shared by several screens, where the mode given to the
 * constructor decides what the target is cast to and what a toggle does. Mode 0 refreshes the
 * AppsActivity counter. Mode 1 saves the new checked state as the "autoconnect" preference through
 * the MainActivity's settings store. Any other mode only casts the target to Chip and does nothing
 * else.
 */
package app.tasks;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import ru.taltara.app.AppsActivity;
import ru.taltara.app.MainActivity;
import android.content.SharedPreferences;
import app.settings.SettingsStore;
import kotlin.jvm.internal.Intrinsics;

public final class CheckedChangeRouter implements CompoundButton.OnCheckedChangeListener {
    /**
     * Must match the target's type: a wrong pairing is not caught at construction and throws
     * ClassCastException at the first toggle.
     */
    public final int mode;
    public final KeyEvent.Callback target;

    public CheckedChangeRouter(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int mode = this.mode;
        KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0:
                AppsActivity appsActivity = (AppsActivity) target;
                Intrinsics.checkNotNullParameter(appsActivity, "this$0");
                // isChecked is not passed on here, because updateCounter takes no argument.
                appsActivity.updateCounter();
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                SettingsStore store = mainActivity.store;
                if (store != null) {
                    SharedPreferences.Editor editor = store.prefs.edit();
                    editor.putBoolean("autoconnect", isChecked);
                    // apply writes the preference asynchronously, so the toggle does not wait for
                    // the disk write.
                    editor.apply();
                    return;
                } else {
                    // store is a late-initialized property, so toggling before it is assigned
                    // throws UninitializedPropertyAccessException naming "store"; the throw null
                    // after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
            default:
                // Any other mode expects a Chip target; Chip keeps its own listener private, so
                // nothing is forwarded.
                Chip chip = (Chip) target;
                return;
        }
    }
}
