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
    public final Object invoke(Object obj, Object obj2) {
        LogoutAction logoutAction = (LogoutAction) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        logoutAction.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LogoutAction(activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        DevicesActivity ctx$iv = activity;
        Intrinsics.checkNotNullParameter(ctx$iv, "ctx");
        SettingsStore settingsStore = new SettingsStore(ctx$iv);
        // Session and token are cleared before the stop, so a later startTunnel finds no token and
        // returns false.
        settingsStore.clearSession();
        // A start already under way sees this and stops the tunnel it raised.
        VpnManager.connectRequested = false;
        VpnManager.token = null;
        try {
            TunnelManager.instance.stop(ctx$iv);
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
        SharedPreferences.Editor editor = (SharedPreferences.Editor) ((SharedPreferences) settingsStore.prefs).edit();
        editor.clear();
        // A synchronous write. Clearing prefs also drops "app_rule" and the notice days.
        editor.commit();
        return Unit.INSTANCE;
    }
}
