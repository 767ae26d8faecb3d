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
    public final int kind;
    public final AppsActivity activity;

    public ClickHandler(AppsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 applies the selected mode. Every other kind saves the preset.
        switch (this.kind) {
            case 0:
                int i = AppsActivity.NONE;
                AppsActivity appsActivity = this.activity;
                appsActivity.applyMode();
                return;
            default:
                int i2 = AppsActivity.NONE;
                AppsActivity appsActivity2 = this.activity;
                SettingsStore settingsStore = appsActivity2.store;
                if (settingsStore != null) {
                    String token = settingsStore.getToken();
                    // Without a token nothing is sent and the screen just closes.
                    if (token == null) {
                        appsActivity2.finish();
                        return;
                    }
                    RadioGroup radioGroup = appsActivity2.modeGroup;
                    if (radioGroup != null) {
                        int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                        // Button 101 maps to "include" and 102 to "exclude". Any other id maps to
                        // "all", including -1 when nothing is checked.
                        String str = "include";
                        if (checkedRadioButtonId != 101) {
                            str = checkedRadioButtonId != 102 ? "all" : "exclude";
                        }
                        LinkedHashMap linkedHashMap = appsActivity2.checkBoxes;
                        // A LinkedHashMap keeps the checked packages in the iteration order of
                        // checkBoxes, so the sent list follows it.
                        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                        Iterator<Map.Entry<String, CheckBox>> it = linkedHashMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, CheckBox> next = it.next();
                            if (next.getValue().isChecked()) {
                                linkedHashMap2.put(next.getKey(), next.getValue());
                            }
                        }
                        List list = CollectionsKt.toList(linkedHashMap2.keySet());
                        String mode = str;
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(appsActivity2), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> PresetFinisherKt.finishPreset(appsActivity2, token, mode, list, (Continuation) c));
                        return;
                    }
                    // A missing mode group or store ends here in a thrown exception instead of a
                    // save.
                    Intrinsics.throwUninitializedPropertyAccessException("modes");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
        }
    }
}
