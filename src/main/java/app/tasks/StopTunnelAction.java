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
    public final Object invoke(Object obj, Object obj2) {
        return ((StopTunnelAction) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        StopTunnelAction stopTunnelAction = new StopTunnelAction(this.owner, continuation);
        stopTunnelAction.scope = obj;
        return stopTunnelAction;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        UpdateManager $this$ensureVpn = this.owner;
        Object result$iv$iv;
        try {
            // A stop failure is captured into the result rather than thrown from here. Success and
            // failure are both returned as the raw value (Unit or a Result.Failure).
            TunnelManager.instance.stop($this$ensureVpn.activity);
            result$iv$iv = Unit.INSTANCE;
        } catch (Throwable e) {
            result$iv$iv = ResultKt.createFailure(e);
        }
        return result$iv$iv;
    }
}
