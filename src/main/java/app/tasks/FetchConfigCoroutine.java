/*
 * Coroutine body run through runBody or invoke. Its result is whatever the activity's api returns
 * from getConfig, and exceptions from that call are not caught, so they reach whoever runs it.
 */
package app.tasks;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.Unit;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

/**
 * Fetches a service's config through the activity's api, passing the service's getUsi() value and
 * the token.
 */
public final class FetchConfigCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * The api is read from the activity when the body runs, not when it is built.
     */
    public final MainActivity activity;

    public final String token;

    public final Service service;

    public FetchConfigCoroutine(Continuation continuation, String token, MainActivity activity, Service service) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.service = service;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchConfigCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Ignores the scope value and builds a fresh body with the same token, activity and service,
     * which invoke then runs at once.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FetchConfigCoroutine(completion, this.token, this.activity, this.service);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the incoming result is a failure, so a failed start never reaches the api.
        ResultKt.throwOnFailure(result);
        return this.activity.api.getConfig(this.service.getUsi(), this.token);
    }
}
