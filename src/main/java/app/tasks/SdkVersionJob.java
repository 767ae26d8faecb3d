package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Returns a measured ping, not a version number.
 */
public final class SdkVersionJob extends Z0.f_2 implements Function2 {
    public SdkVersionJob(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SdkVersionJob) h((CoroutineScope) scope, (Continuation) continuation)).j(Unit.INSTANCE);
    }

    @Override
    public final Continuation h(Object value, Continuation continuation) {
        return new SdkVersionJob(continuation);
    }

    /**
     * A failed resumption result is rethrown first; otherwise measurePing's value is returned as
     * an Integer.
     */
    @Override
    public final Object j(Object result) {
        ResultKt.throwOnFailure(result);
        StatsReporter reporter = StatsReporter.INSTANCE;
        int ping = StatsReporter.measurePing();
        return new Integer(ping);
    }
}
