package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Останавливает туннель; результат — {@code Result} с Unit или с ошибкой. */
public final class StopTunnelAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public Object scope;
    public final UpdateManager owner;

    public StopTunnelAction(UpdateManager updateManager, Continuation continuation) {
        super(2, continuation);
        this.owner = updateManager;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((StopTunnelAction) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        StopTunnelAction stopTunnelAction = new StopTunnelAction(this.owner, continuation);
        stopTunnelAction.scope = scope;
        return stopTunnelAction;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        UpdateManager manager = this.owner;
        Object outcome;
        try {
            // A stop failure is captured into the result rather than thrown from here. Success and
            // failure are both returned as the raw value (Unit or a Result.Failure).
            TunnelManager.instance.stop(manager.activity);
            outcome = Unit.INSTANCE;
        } catch (Throwable e) {
            outcome = ResultKt.createFailure(e);
        }
        return outcome;
    }
}
