package app.tasks;

import ru.taltara.app.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class StopTunnelCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public Object scope;

    public StopTunnelCoroutine(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        StopTunnelCoroutine starter = (StopTunnelCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        starter.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        StopTunnelCoroutine starter = new StopTunnelCoroutine(activity, continuation);
        starter.scope = scope;
        return starter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The tunnel is stopped here. A failure from stop goes to ResultKt.createFailure, and invokeSuspend still returns
        // Unit.INSTANCE.
        ResultKt.throwOnFailure(result);
        MainActivity mainActivity = this.activity;
        try {
            TunnelManager.instance.stop(mainActivity);
        } catch (Throwable error) {
            ResultKt.createFailure(error);
        }
        return Unit.INSTANCE;
    }
}
