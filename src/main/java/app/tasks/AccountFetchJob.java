/*
 * Coroutine body that asks the MainActivity's api for the account belonging to a token and returns
 * the api's result unchanged as the coroutine's value. invoke makes a fresh instance through
 * create, copying the activity and token, and runs invokeSuspend on it at once with Unit.
 */
package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class AccountFetchJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String token;
    public final MainActivity activity;

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AccountFetchJob(activity, token, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AccountFetchJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public AccountFetchJob(MainActivity activity, String token, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows only when resumed with a failed Result; the Unit passed by invoke goes through.
        ResultKt.throwOnFailure(result);
        return activity.api.getAccount(token);
    }
}
