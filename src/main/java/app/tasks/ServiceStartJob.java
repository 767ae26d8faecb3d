package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that reports stats for a service, taking the quality, loss and speed values from
 * the connect state.
 */
public final class ServiceStartJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int serviceId;
    public final MainActivity activity;
    public final ConnectState state;
    public Object scope;

    public ServiceStartJob(MainActivity mainActivity, int serviceId, ConnectState connectState,
                           Continuation continuation) {
        super(2, continuation);
        activity = mainActivity;
        this.serviceId = serviceId;
        state = connectState;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ServiceStartJob serviceStartJob = new ServiceStartJob(activity, serviceId, state, continuation);
        serviceStartJob.scope = value;
        return serviceStartJob;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ServiceStartJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * After the resumption check, any exception from reading the state or reporting is caught and
     * stored. The outcome is returned without wrapping whether it succeeded or failed.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        MainActivity activity = this.activity;
        int serviceId = this.serviceId;
        ConnectState state = this.state;
        Object outcome;
        try {
            StatsReporter reporter = StatsReporter.INSTANCE;
            Integer latencyBox = new Integer(serviceId);
            String quality = state.status;
            int loss = state.stepIndex;
            Integer lossBox = new Integer(loss);
            long down = state.lastUpdate;
            Long downBox = new Long(down);
            long upSpeed = state.totalTime;
            // The values are boxed to match report's object parameters: ping, quality, loss, down
            // and upSpeed.
            StatsReporter.report(activity, latencyBox, quality, lossBox, downBox, new Long(upSpeed));
            outcome = Unit.INSTANCE;
        } catch (Throwable t) {
            outcome = ResultKt.createFailure(t);
        }
        return outcome;
    }

}
