package app.tasks;

import app.storage.SettingsStore;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import ru.taltara.app.MainActivity;

/**
 * Coroutine body that drops the local session: in-memory flags, the running tunnel and all stored
 * preferences.
 */
public final class ClearSessionJob extends Z0.f_2 implements Function2 {
    public final MainActivity activity;

    public ClearSessionJob(MainActivity activity, Continuation continuation) {
        super(continuation);
        this.activity = activity;
    }

    /**
     * Always returns Unit and discards j's result.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        ClearSessionJob job = (ClearSessionJob) h((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.j(unit);
        return unit;
    }

    @Override
    public final Continuation h(Object value, Continuation continuation) {
        return new ClearSessionJob(activity, continuation);
    }

    /**
     * Flags are reset before the tunnel stops. A stop failure is swallowed so the preferences are
     * still cleared. A fresh SettingsStore is used, not activity.store.
     */
    @Override
    public final Object j(Object result) {
        ResultKt.throwOnFailure(result);
        final MainActivity context = activity;
        Intrinsics.checkNotNullParameter(context, "ctx");
        final SettingsStore settingsStore = new SettingsStore(context);
        settingsStore.load();
        VpnManager.connectRequested = false;
        VpnManager.token = null;
        try {
            TunnelManager.instance.stop(context);
        } catch (Throwable t) {
            ResultKt.createFailure(t);
        }
        i0.a_2 editor = (i0.a_2) ((i0.b_2) settingsStore.prefs).edit();
        editor.clear();
        editor.commit();
        return Unit.INSTANCE;
    }
}
