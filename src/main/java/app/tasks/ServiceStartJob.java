package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that reports stats for a service, taking the server, ping and byte counts from
 * the connect state.
 */
public final class ServiceStartJob extends Z0.f_2 implements Function2 {
    public final int serviceId;
    public final MainActivity activity;
    public final ConnectState state;
    public Object scope;

    public ServiceStartJob(MainActivity mainActivity, int serviceId, ConnectState connectState,
                           Continuation continuation) {
        super(continuation);
        activity = mainActivity;
        this.serviceId = serviceId;
        state = connectState;
    }

    @Override
    public final Continuation h(Object value, Continuation continuation) {
        ServiceStartJob serviceStartJob = new ServiceStartJob(activity, serviceId, state, continuation);
        serviceStartJob.scope = value;
        return serviceStartJob;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ServiceStartJob) h((CoroutineScope) scope, (Continuation) continuation)).j(Unit.INSTANCE);
    }

    /**
     * After the resumption check, any exception from reading the state or reporting is caught and
     * stored. The outcome is wrapped in V0.e whether it succeeded or failed.
     */
    @Override
    public final Object j(Object result) {
        ResultKt.throwOnFailure(result);
        CoroutineScope scope = (CoroutineScope) this.scope;
        MainActivity activity = this.activity;
        int serviceId = this.serviceId;
        ConnectState state = this.state;
        Object outcome;
        try {
            StatsReporter reporter = StatsReporter.INSTANCE;
            Integer serviceIdBox = new Integer(serviceId);
            String server = state.server;
            int ping = state.ping;
            Integer pingBox = new Integer(ping);
            long rxBytes = state.rxBytes;
            Long rxBox = new Long(rxBytes);
            long txBytes = state.txBytes;
            // The ids and counts are boxed to match report's object parameters. 24 is passed
            // through unchanged.
            StatsReporter.report(activity, serviceIdBox, server, pingBox, rxBox, new Long(txBytes), 24);
            outcome = Unit.INSTANCE;
        } catch (Throwable t) {
            outcome = ResultKt.createFailure(t);
        }
        return new V0.e(outcome);
    }

}
