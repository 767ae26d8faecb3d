/*
 * Coroutine body that returns the activity api's fetchAppRule result for the stored token. invoke
 * builds a fresh instance through create and runs it at once with Unit as the resume value. There
 * is no suspension point, so it finishes in that single call.
 */
package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final
class AppRuleFetchCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;

    public
    AppRuleFetchCoroutine(MainActivity activity, String token, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AppRuleFetchCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Copies activity and token onto the new continuation, so each invoke starts from a clean
     * instance.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AppRuleFetchCoroutine(this.activity, this.token, continuation);
    }

    /**
     * There is no try/catch, so exceptions from fetchAppRule propagate. The result comes straight
     * from api.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return this.activity.api.fetchAppRule(this.token);
    }
}
