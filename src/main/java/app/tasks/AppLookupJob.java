/*
 * Passes fetchAppRule's result from the AppsActivity's api back unchanged as the coroutine's
 * value. The activity and token are captured once in the constructor, and create copies them into
 * a new instance for each run. invoke then resumes that instance immediately with Unit.
 */
package app.tasks;

import ru.taltara.app.AppsActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * Coroutine body that looks up an app rule for a token through the activity's api. Each launch
 * gets its own instance from create.
 */
public final class AppLookupJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AppsActivity activity;
    public final String token;

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AppLookupJob(activity, token, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AppLookupJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public AppLookupJob(AppsActivity activity, String token, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed Result would be rethrown here; Unit from invoke passes.
        ResultKt.throwOnFailure(result);
        return activity.api.fetchAppRule(token);
    }
}
