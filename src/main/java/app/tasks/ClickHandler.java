/*
 * A click listener for AppsActivity whose behaviour depends on kind. Kind 0 calls applyMode. Any
 * other kind reads the stored token, the selected radio mode and the checked package boxes, then
 * launches finishPreset in the activity's lifecycle scope. The activity's store and modeGroup must
 * be set before a non-zero click; otherwise an uninitialized-property exception names "store" or
 * "modes".
 */
package app.tasks;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.taltara.app.AppsActivity;
import app.settings.SettingsStore;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 applies the mode, and every other value submits the preset.
     */
    public final int kind;
    public final AppsActivity activity;

    public ClickHandler(AppsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.applyMode();
                return;
            default:
                AppsActivity activity = this.activity;
                SettingsStore store = activity.store;
                if (store != null) {
                    String token = store.getToken();
                    // With no stored token, the activity is closed and nothing is submitted.
                    if (token == null) {
                        activity.finish();
                        return;
                    }
                    RadioGroup radioGroup = activity.modeGroup;
                    if (radioGroup != null) {
                        int checkedId = radioGroup.getCheckedRadioButtonId();
                        // Radio id 101 maps to "include" and 102 to "exclude". Any other id,
                        // including -1 when nothing is checked, maps to "all".
                        String chosenMode = "include";
                        if (checkedId != 101) {
                            chosenMode = checkedId != 102 ? "all" : "exclude";
                        }
                        LinkedHashMap boxes = activity.checkBoxes;
                        // Only checked boxes are copied, in the insertion order of checkBoxes,
                        // since both maps are LinkedHashMaps. For example, boxes a (checked), b, c
                        // (checked) give packages [a, c].
                        LinkedHashMap checked = new LinkedHashMap();
                        Iterator<Map.Entry<String, CheckBox>> it = boxes.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, CheckBox> entry = it.next();
                            if (entry.getValue().isChecked()) {
                                checked.put(entry.getKey(), entry.getValue());
                            }
                        }
                        List packages = CollectionsKt.toList(checked.keySet());
                        // chosenMode is reassigned above, so the lambda captures this copy, which
                        // is never reassigned.
                        String mode = chosenMode;
                        // The coroutine runs in the activity's lifecycle scope, so it is cancelled
                        // when the activity is destroyed.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> PresetFinisherKt.finishPreset(activity, token, mode, packages, (Continuation) c));
                        return;
                    }
                    // Reached only when modeGroup is null.
                    Intrinsics.throwUninitializedPropertyAccessException("modes");
                    throw null;
                }
                // Reached only when store is null.
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
        }
    }
}
