/*
 * Logs the user out in one pass. It clears the stored session, resets VpnManager's in-memory
 * connect state, stops the tunnel and then wipes the app preferences with a synchronous commit.
 * The whole body runs during invoke, on whatever dispatcher launched it. The order matters: config
 * and connectRequested are reset before the stop, so startTunnel has no config to start from.
 */
package app.tasks;

import ru.taltara.app.DevicesActivity;
import app.settings.SettingsStore;
import android.content.SharedPreferences;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

/** Выход из аккаунта: очищает сохранённую сессию, сбрасывает состояние подключения,
 *  останавливает туннель и стирает настройки приложения. */
public final class LogoutAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final DevicesActivity activity;

    public LogoutAction(DevicesActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        LogoutAction logoutAction = (LogoutAction) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        // The body runs straight away, and invoke returns Unit whatever the body produced.
        logoutAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new LogoutAction(activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        DevicesActivity context = activity;
        // A null activity throws here, before any state has been touched.
        Intrinsics.checkNotNullParameter(context, "ctx");
        SettingsStore store = new SettingsStore(context);
        store.clearSession();
        VpnManager.connectRequested = false;
        VpnManager.config = null;
        try {
            TunnelManager.instance.stop(context);
        } catch (Throwable error) {
            // A failed stop is swallowed, so the preferences below are still cleared.
            ResultKt.createFailure(error);
        }
        SharedPreferences.Editor editor = store.prefs.edit();
        editor.clear();
        // A synchronous write. Clearing prefs also drops "app_rule" and the notice days.
        editor.commit();
        return Unit.INSTANCE;
    }
}
