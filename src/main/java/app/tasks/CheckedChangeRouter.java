package app.tasks;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import ru.taltara.app.AppsActivity;
import ru.taltara.app.MainActivity;
import android.content.SharedPreferences;
import app.settings.SettingsStore;
import kotlin.jvm.internal.Intrinsics;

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
                Intrinsics.checkNotNullParameter(appsActivity, "this$0");
                appsActivity.updateCounter();
                return;
            case 1:
                int mainFlag = MainActivity.defaultFlag;
                MainActivity mainActivity = (MainActivity) callback;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                SettingsStore settingsStore = mainActivity.store;
                if (settingsStore != null) {
                    SharedPreferences.Editor editor = (SharedPreferences.Editor) ((SharedPreferences) settingsStore.prefs).edit();
                    // In mode 1 the new state is saved under "autoconnect".
                    editor.putBoolean("autoconnect", isChecked);
                    editor.apply();
                    return;
                } else {
                    // A null store throws, so store must be set before this switch can fire.
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
            default:
                // Any other mode expects a Chip target; Chip keeps its own listener private, so
                // nothing is forwarded.
                Chip chip = (Chip) callback;
                return;
        }
    }
}
