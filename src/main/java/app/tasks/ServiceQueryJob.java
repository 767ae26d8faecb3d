package app.tasks;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that asks the activity's helper to switch a service for this token.
 */
public final class ServiceQueryJob extends Z0.f_2 implements Function2 {
    public final String token;
    public final MainActivity activity;
    public final Service service;

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ServiceQueryJob) h((CoroutineScope) scope, (Continuation) continuation)).j(Unit.INSTANCE);
    }

    public ServiceQueryJob(Continuation continuation, String token, MainActivity mainActivity, Service service) {
        super(continuation);
        activity = mainActivity;
        this.token = token;
        this.service = service;
    }

    @Override
    public final Continuation h(Object value, Continuation continuation) {
        return new ServiceQueryJob(continuation, token, activity, service);
    }

    /**
     * The service is identified by its usi, and the third argument is always 0 here. A failed
     * resumption result is rethrown before any request.
     */
    @Override
    public final Object j(Object result) {
        ResultKt.throwOnFailure(result);
        ApiClient helper = activity.helper;
        int usi = service.getUsi();
        String activeUrl = ApiClient.activeUrl;
        return helper.switchService(token, usi, 0);
    }
}
