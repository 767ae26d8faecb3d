package app.tasks;

import suspending.CoroutineImpl;
import functions.SuspendFunction2;
import continuation.Continuation;
import coroutines.CoroutineScope;
import result.ResultKt;
import base.Unit;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

/**
 * Fetches a service through the activity's api, passing the service's getUsi() value and the
 * token.
 */
public final class FetchServiceCoroutine extends CoroutineImpl implements SuspendFunction2 {

    public final MainActivity activity;

    public final String token;

    public final Service service;

    public FetchServiceCoroutine(Continuation continuation, String str, MainActivity mainActivity, Service service) {
        super(continuation);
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
        return this.activity.api.fetchService(this.service.getUsi(), this.token);
    }
}
