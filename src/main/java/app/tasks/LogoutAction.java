package app.tasks;

import ru.taltara.app.DevicesActivity;
import settings.SettingsStore;

/** Выход из аккаунта: очищает сохранённую сессию, сбрасывает состояние подключения,
 *  останавливает туннель и стирает настройки приложения. */
public final class LogoutAction extends Z0.f_2 implements f1.p_2 {

    public final DevicesActivity activity;

    public LogoutAction(DevicesActivity activity, X0.d_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        LogoutAction logoutAction = (LogoutAction) h((n1.t_2) obj, (X0.d_2) obj2);
        V0.h_2 unit = V0.h_2.a;
        logoutAction.j(unit);
        return unit;
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        return new LogoutAction(activity, continuation);
    }

    @Override
    public final Object j(Object obj) {
        U.q_2.F(obj);
        DevicesActivity ctx$iv = activity;
        g1.h_2.e(ctx$iv, "ctx");
        SettingsStore settingsStore = new SettingsStore(ctx$iv);
        // Session and token are cleared before the stop, so a later startTunnel finds no token and
        // returns false.
        settingsStore.clearSession();
        // A start already under way sees this and stops the tunnel it raised.
        VpnManager.connectRequested = false;
        VpnManager.token = null;
        try {
            TunnelManager.INSTANCE.stop(ctx$iv);
        } catch (Throwable e) {
            U.q_2.h(e);
        }
        i0.a_2 editor = (i0.a_2) ((i0.b_2) settingsStore.appPrefs).edit();
        editor.clear();
        // A synchronous write. Clearing appPrefs also drops "app_rule" and the notice days.
        editor.commit();
        return V0.h_2.a;
    }
}
