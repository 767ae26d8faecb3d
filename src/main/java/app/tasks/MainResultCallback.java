/*
 * Receives activity results for the main screen, split by kind into two handlers. Kind 0 takes an
 * ActivityResult: it consumes the configuration the activity stored in pendingConfig and connects
 * with it on RESULT_OK, or otherwise says that VPN permission is required. Any other kind takes a
 * Uri and, when the store holds a token, turns loading on and starts a ReceiptUploadCoroutine for
 * that file.
 */
package app.tasks;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import ru.taltara.app.MainActivity;
import app.settings.SettingsStore;

public final class MainResultCallback implements ActivityResultCallback<Object> {
    /**
     * Must match the launcher this callback is registered with, because output is cast to
     * ActivityResult for 0 and to Uri otherwise. A mismatch throws ClassCastException.
     */
    public final int kind;
    public final MainActivity activity;

    public MainResultCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object output) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                ActivityResult result = (ActivityResult) output;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // pendingConfig is cleared before the result is checked, so a stored configuration
                // is used at most once, whether permission was granted or refused.
                String config = activity.pendingConfig;
                activity.pendingConfig = null;
                // Connection needs both RESULT_OK and a stored config. For example,
                // RESULT_CANCELED with a config shows the snackbar, and any result without a
                // config is ignored.
                if (result.getResultCode() == Activity.RESULT_OK && config != null) {
                    activity.connectService(config);
                    return;
                } else if (config != null) {
                    activity.showSnackbar("Без разрешения VPN подключиться нельзя");
                    return;
                } else {
                    return;
                }
            default:
                Uri uri = (Uri) output;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // A null Uri, for instance when no file was returned, ends the callback without
                // any message.
                if (uri != null) {
                    SettingsStore settingsStore = activity.store;
                    if (settingsStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    String token = settingsStore.getToken();
                    if (token == null) {
                        activity.showEmptyState();
                        return;
                    } else {
                        // Loading is switched on before the upload coroutine is launched in the
                        // activity's lifecycle scope, which cancels it if the activity is
                        // destroyed.
                        activity.setLoading(true);
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReceiptUploadCoroutine(activity, uri, token, null));
                        return;
                    }
                }
                return;
        }
    }
}
