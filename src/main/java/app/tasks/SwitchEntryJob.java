package app.tasks;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Coroutine body that asks the activity's api to switch a service for this token.
 */
public final class SwitchEntryJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;
    public final MainActivity activity;
    public final Service service;

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SwitchEntryJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public SwitchEntryJob(Continuation continuation, String token, MainActivity activity, Service service) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.service = service;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SwitchEntryJob(continuation, token, activity, service);
    }

    /**
     * The service is identified by its usi, and the third argument is always 0 here. A failed
     * resumption result is rethrown before any request.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        ApiClient api = activity.api;
        int usi = service.getUsi();
        return api.switchService(token, usi, 0);
    }
}
