/*
 * Coroutine body that returns StatsReporter.measurePing's value boxed as an Integer. It holds no
 * state, so create only makes a new instance around the continuation, and invoke runs that
 * instance at once.
 */
package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class MeasurePingJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public MeasurePingJob(Continuation completion) {
        super(2, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((MeasurePingJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new MeasurePingJob(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed incoming result is rethrown before any measuring starts.
        ResultKt.throwOnFailure(result);
        int ping = StatsReporter.measurePing();
        // The body's result is an Object, so the int is boxed.
        return new Integer(ping);
    }
}
