/*
 * Coroutine body that fetches a service by its usi and a token through the activity's api client,
 * returning requestWithId's result as its own. invoke builds a fresh copy through create and runs
 * it at once. Each launch therefore gets its own continuation while sharing the same activity,
 * token and usi.
 */
package app.tasks;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.Unit;

import ru.taltara.app.MainActivity;

/**
 * Calls requestWithId on the activity's api with the stored service usi and token.
 */
public final class ApiCallCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public final String token;

    public final int usi;

    public ApiCallCoroutine(int usi, Continuation continuation, String token, MainActivity activity) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.usi = usi;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ApiCallCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Copies the usi, token and activity. The scope argument is not kept.
        return new ApiCallCoroutine(this.usi, completion, this.token, this.activity);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown here, before any request is made.
        ResultKt.throwOnFailure(result);
        return this.activity.api.requestWithId(this.usi, this.token);
    }
}
