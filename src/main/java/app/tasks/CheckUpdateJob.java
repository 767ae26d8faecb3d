/*
 * Coroutine body that returns whatever the activity api's checkUpdate gives. It has no suspension
 * point or state, so one invokeSuspend call does all the work.
 */
package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.ResultKt;

/**
 * Returns whatever the activity api's checkUpdate gives. invoke builds a fresh copy through create and
 * runs it at once.
 */
public final class CheckUpdateJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public CheckUpdateJob(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object result) {
        // A failed resumption result is rethrown before the api is called, and no exception is
        // caught.
        ResultKt.throwOnFailure(result);
        return this.activity.api.checkUpdate();
    }

    @Override // Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((CheckUpdateJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // SuspendLambda
    public final Continuation create(Object value, Continuation continuation) {
        return new CheckUpdateJob(this.activity, continuation);
    }
}
