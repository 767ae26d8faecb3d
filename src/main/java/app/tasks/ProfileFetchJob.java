/*
 * Coroutine body for MainActivity that returns getAccount's result for the captured token
 * unchanged. Each run gets a fresh instance from create, and invoke resumes it straight away with
 * Unit, so invokeSuspend sees no failure and just makes the api call.
 */
package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ProfileFetchJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;
    public final MainActivity activity;

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ProfileFetchJob(activity, token, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ProfileFetchJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public ProfileFetchJob(MainActivity activity, String token, Continuation continuation) {
        // Arity 2 matches the scope and continuation pair that invoke receives.
        super(2, continuation);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return activity.api.getAccount(token);
    }
}
