/*
 * Sends a POST to /v1/unlink for a token, with an empty JSON object as the body. A success is
 * reduced to OkResult(true), so whatever the server sent back is dropped. A FailResult is returned
 * as is. invoke builds a new instance through create and runs it with Unit.
 */
package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class UnlinkJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new UnlinkJob(activity, token, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((UnlinkJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public UnlinkJob(MainActivity activity, String token, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        final ApiClient api = activity.api;
        // getClass throws NullPointerException on a null api before any request is made.
        api.getClass();
        final String token = this.token;
        Intrinsics.checkNotNullParameter(token, "token");
        final ApiResult response = api.request("/v1/unlink", "POST", token, "{}");
        if (response instanceof OkResult) {
            return new OkResult(Boolean.TRUE);
        }
        if (response instanceof FailResult) {
            return response;
        }
        // Reached only for an ApiResult that is neither OkResult nor FailResult.
        throw new NoWhenBranchMatchedException();
    }
}
