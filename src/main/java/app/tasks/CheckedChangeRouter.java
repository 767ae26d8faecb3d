package app.tasks;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import ru.taltara.app.AppsActivity;
import ru.taltara.app.MainActivity;

/**
 * One listener serves three kinds of target. mode decides the cast, so target must match mode or a
 * ClassCastException follows.
 */
public final class CheckedChangeRouter implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public CheckedChangeRouter(KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.target = callback;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int mode = this.mode;
        KeyEvent.Callback callback = this.target;
        switch (mode) {
            // In mode 0 the target is an AppsActivity, and its counter is recomputed on every
            // toggle.
            case 0:
                int appsFlag = AppsActivity.NONE;
                AppsActivity appsActivity = (AppsActivity) callback;
                g1.h_2.e(appsActivity, "this$0");
                appsActivity.updateCounter();
                return;
            case 1:
                int mainFlag = MainActivity.defaultFlag;
                MainActivity mainActivity = (MainActivity) callback;
                g1.h_2.e(mainActivity, "this$0");
                L0.o_2 settingsStore = mainActivity.store;
                if (settingsStore != null) {
                    i0.a_2 editor = (i0.a_2) ((i0.b_2) settingsStore.b).edit();
                    // In mode 1 the new state is saved under "autoconnect".
                    editor.putBoolean("autoconnect", isChecked);
                    editor.apply();
                    return;
                } else {
                    // A null store throws, so store must be set before this switch can fire.
                    g1.h_2.g("store");
                    throw null;
                }
            default:
                // Any other mode forwards the event to the chip's own listener, if one is set.
                Chip chip = (Chip) callback;
                CompoundButton.OnCheckedChangeListener listener = chip.i;
                if (listener != null) {
                    listener.onCheckedChanged(compoundButton, isChecked);
                    return;
                }
                return;
        }
    }
}
