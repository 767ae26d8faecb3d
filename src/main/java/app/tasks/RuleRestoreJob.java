/*
 * Restores the tunnel during a broadcast receiver's async work. It fetches the service's config
 * from the server and falls back to the copy kept in SettingsStore when the server returns a
 * failure. It then loads the app rule for the token and starts TunnelManager with both. The
 * PendingResult is finished whatever happens. invoke creates a fresh instance and runs it with
 * Unit, always returning Unit.
 */
package app.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;

import ru.taltara.app.AppRule;
import app.settings.SettingsStore;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.diagnostics.VpnHelpers;

public final class RuleRestoreJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final BroadcastReceiver.PendingResult pendingResult;
    public final String token;
    public final SettingsStore store;
    public final int serviceId;

    public RuleRestoreJob(String token, int serviceId, SettingsStore store, Context context,
                          BroadcastReceiver.PendingResult pendingResult, Continuation continuation) {
        super(2, continuation);
        this.token = token;
        this.serviceId = serviceId;
        this.store = store;
        this.context = context;
        this.pendingResult = pendingResult;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new RuleRestoreJob(token, serviceId, store, context, pendingResult, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        RuleRestoreJob job = (RuleRestoreJob) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        final Context context = this.context;
        final int serviceId = this.serviceId;
        final String token = this.token;
        final BroadcastReceiver.PendingResult pendingResult = this.pendingResult;
        ResultKt.throwOnFailure(result);
        try {
            // A new ApiClient is built for each run, because only a Context is held here and no
            // activity can supply one.
            final ApiResult fetched = new ApiClient().getConfig(serviceId, token);
            String config;
            if (fetched instanceof OkResult) {
                config = (String) ((OkResult) fetched).value;
            } else {
                if (!(fetched instanceof FailResult)) {
                    throw new NoWhenBranchMatchedException();
                }
                // loadConfig may yield null, in which case the start below is skipped.
                config = store.loadConfig(serviceId);
            }
            final AppRule rule = VpnHelpers.loadRule(context, token);
            // With no config from either source, the tunnel is not started.
            if (config != null) {
                TunnelManager.instance.start(context, config, rule);
            }
        } catch (Exception ignored) {
            // failures are ignored; the broadcast is finished in any case
        } finally {
            // finish is called once for the goAsync result; placing it in finally covers both the
            // success path and swallowed exceptions.
            pendingResult.finish();
        }
        return Unit.INSTANCE;
    }

}
