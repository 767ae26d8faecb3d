package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that reports stats with its latency, taking the quality, loss and speed values from
 * the connect state.
 */
public final class StatsReportJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int latency;
    public final MainActivity activity;
    public final TrafficSampleState state;
    public Object scope;

    public StatsReportJob(MainActivity activity, int latency, TrafficSampleState state,
                           Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.latency = latency;
        this.state = state;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        StatsReportJob job = new StatsReportJob(activity, latency, state, continuation);
        job.scope = value;
        return job;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((StatsReportJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * After the resumption check, any exception from reading the state or reporting is caught and
     * stored. The outcome is returned without wrapping whether it succeeded or failed.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        MainActivity activity = this.activity;
        int latency = this.latency;
        TrafficSampleState state = this.state;
        Object outcome;
        try {
            Integer latencyBox = new Integer(latency);
            String quality = state.quality;
            int loss = state.lossPercent;
            Integer lossBox = new Integer(loss);
            long down = state.downSpeed;
            Long downBox = new Long(down);
            long upSpeed = state.upSpeed;
            // The values are boxed to match report's object parameters: ping, quality, loss, down
            // and upSpeed.
            StatsReporter.report(activity, latencyBox, quality, lossBox, downBox, new Long(upSpeed));
            outcome = Unit.INSTANCE;
        } catch (Throwable error) {
            outcome = ResultKt.createFailure(error);
        }
        return outcome;
    }

}
