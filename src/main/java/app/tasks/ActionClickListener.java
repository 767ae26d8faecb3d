/*
 * One click handler class serves three different buttons on the main screen. The mode value set at
 * construction picks the behavior, and the data field is read as a different type in each mode.
 * Mode 0 treats data as a message and either launches an auto-renew coroutine or reloads the
 * screen. Mode 1 treats data as a token and opens payment for the service. Any other mode treats
 * data as an account: it saves the chosen service id, starts a background connect task, and
 * redraws the screen.
 */
package app.tasks;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import android.content.SharedPreferences.Editor;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import ru.taltara.app.Account;
import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;
import app.settings.SettingsStore;
import kotlin.text.StringsKt;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick. The String-first constructor always sets 0, and any value other
     * than 0 or 1 takes the account branch.
     */
    public final int mode;
    /**
     * The runtime type must match mode: a nullable String for 0, a non-null String token for 1,
     * and an Account otherwise. A mismatch fails with ClassCastException when clicked.
     */
    public final Object data;
    public final Service service;
    public final MainActivity activity;

    /**
     * Builds a mode 0 listener. A null service is allowed here and makes the click fall back to
     * reload.
     */
    public ActionClickListener(String data, MainActivity activity, Service service) {
        this.mode = 0;
        this.data = data;
        this.service = service;
        this.activity = activity;
    }

    public ActionClickListener(MainActivity activity, Service service, Object data, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.service = service;
        this.data = data;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        Object data = this.data;
        Service service = this.service;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                // Throws NullPointerException before any work if the activity reference is null.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String content = (String) data;
                // Contains is called with ignoreCase false, so the keyword match is
                // case-sensitive. A null message, a message without the keyword, or a null service
                // all take the reload branch.
                if (content != null && StringsKt.contains(content, "автопродление", false) && service != null) {
                    int usi = service.getUsi();
                    SettingsStore store = activity.store;
                    // If the store property is still unset, this throws rather than continuing
                    // with no settings.
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    String token = store.getToken();
                    // Without a saved token no request can be authorized, so the empty state is
                    // shown and no coroutine starts.
                    if (token == null) {
                        activity.showEmptyState();
                    } else {
                        // The coroutine runs in the activity's lifecycle scope, so it is cancelled
                        // when that lifecycle is destroyed.
                        activity.setLoading(true);
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AutoRenewCoroutine(usi, null, token, activity));
                    }
                } else {
                    activity.reload();
                }
                break;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Modes 1 and 2 need a non-null service and data; either being null throws here.
                Intrinsics.checkNotNullParameter(service, "$svc");
                String token = (String) data;
                Intrinsics.checkNotNullParameter(token, "$token");
                activity.startPaymentFlow(service.getUsi(), token);
                break;
            }
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(service, "$svc");
                Account account = (Account) data;
                Intrinsics.checkNotNullParameter(account, "$acc");
                SettingsStore usiStore = activity.store;
                if (usiStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                int usi = service.getUsi();
                Editor editor = usiStore.prefs.edit();
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so later reads in this process already see the new id.
                editor.putInt("usi", usi);
                editor.apply();
                SettingsStore tokenStore = activity.store;
                if (tokenStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                String token = tokenStore.getToken();
                // With no token the connect task is skipped, but the service and the account list
                // are still shown.
                if (token != null) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> ConnectServiceTaskKt.connectServiceTask(token, activity, service, (Continuation) c));
                }
                // These calls run on the click path without waiting for the launched task to
                // finish.
                activity.showService(service);
                activity.renderServices(account);
                break;
            }
        }
    }
}
