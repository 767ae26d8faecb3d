/*
 * Single dialog click handler whose kind picks the action and the meaning of its two arguments.
 * Kind 0 expects a DevicesActivity and a DeviceInfo, and starts unbinding that device when a token
 * is stored. Any other kind expects an UpdateManager and a url string, and opens the url in
 * another app. The button index passed to onClick is ignored.
 */
package app.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlinx.coroutines.BuildersKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import app.settings.SettingsStore;

import ru.taltara.app.DevicesActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects device unbinding; every other value selects opening a url.
     */
    public final int kind;
    public final Object arg1;
    public final Object arg2;

    public DialogClickListener(Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object second = arg2;
        Object first = arg1;

        switch (kind) {
            case 0: {
        // The casts assume arguments that match kind 0; other types throw ClassCastException.
        DevicesActivity devicesActivity = (DevicesActivity) first;
        Intrinsics.checkNotNullParameter(devicesActivity, "this$0");
        DeviceInfo device = (DeviceInfo) second;
        Intrinsics.checkNotNullParameter(device, "$d");
        SettingsStore settingsStore = devicesActivity.store;
        // A store that was never assigned fails with an uninitialized-property error rather than a
        // plain NullPointerException.
        if (settingsStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        String token = settingsStore.getToken();
        // Without a saved token no coroutine starts, so the click has no effect.
        if (token != null) {
            // Runs unbindDevice in the activity's lifecycle scope, so it is tied to that
            // activity.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(devicesActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> DeviceUnbinderKt.unbindDevice(token, devicesActivity, device, (Continuation) c));
            break;
        }
        break;
            }
            default: {
        UpdateManager updateManager = (UpdateManager) first;
        Intrinsics.checkNotNullParameter(updateManager, "this$0");
        // A null url fails the check on the next line, before any intent is built.
        String url = (String) second;
        Intrinsics.checkNotNullParameter(url, "$url");
        try {
            updateManager.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable error) {
            // Failures, such as no app able to open the url, are swallowed rather than thrown.
            ResultKt.createFailure(error);
        }
            }
        }
    }
}
