/*
 * Logs the session out on a coroutine. It clears the session in a new SettingsStore and resets
 * VpnManager's connectRequested and config statics. It then stops the tunnel and finally wipes
 * every key in that store's preferences. invoke builds a new instance through create and runs it
 * with Unit.
 */
package app.tasks;

import app.settings.SettingsStore;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import ru.taltara.app.MainActivity;
import android.content.SharedPreferences;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ClearSessionJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ClearSessionJob(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    /**
     * Always returns Unit and discards invokeSuspend's result.
     */
    @Override
    public final Object invoke(Object scope, Object continuation) {
        ClearSessionJob job = (ClearSessionJob) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new ClearSessionJob(activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        final MainActivity context = activity;
        // Throws if activity is null; the same activity serves as context for both the store and
        // the tunnel stop.
        Intrinsics.checkNotNullParameter(context, "ctx");
        final SettingsStore store = new SettingsStore(context);
        store.clearSession();
        VpnManager.connectRequested = false;
        VpnManager.config = null;
        // A failure to stop the tunnel is caught and dropped, so the preferences below are still
        // wiped.
        try {
            TunnelManager.instance.stop(context);
        } catch (Throwable error) {
            ResultKt.createFailure(error);
        }
        SharedPreferences.Editor editor = store.prefs.edit();
        editor.clear();
        // commit writes synchronously before invokeSuspend returns; its boolean result is not
        // checked.
        editor.commit();
        return Unit.INSTANCE;
    }
}
