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
 * Fetches a service through the activity's api, passing the service's getUsi() value and the
 * token.
 */
public final class FetchServiceCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public final String token;

    public final Service service;

    public FetchServiceCoroutine(Continuation continuation, String str, MainActivity mainActivity, Service service) {
        super(2, continuation);
        this.activity = mainActivity;
        this.token = str;
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Nothing here suspends, so the api result is returned directly.
        return ((FetchServiceCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is ignored. The copy keeps the same token, activity and service.
        return new FetchServiceCoroutine(continuation, this.token, this.activity, this.service);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return this.activity.api.getConfig(this.service.getUsi(), this.token);
    }
}
