/*
 * A coroutine body that POSTs an empty JSON object to /v1/export-request/ followed by the
 * service's usi, sending the given token. Any OkResult is reduced to OkResult(true) and its
 * response value is discarded. A FailResult is returned unchanged.
 */
package app.tasks;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

public final class ExportRequestJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public final Service service;

    public ExportRequestJob(Continuation continuation, String token, MainActivity activity, Service service) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.service = service;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ExportRequestJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Builds a fresh instance bound to the new continuation, carrying the same token, activity
        // and service, so each invocation starts from its own state.
        return new ExportRequestJob(completion, this.token, this.activity, this.service);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any request is made.
        ResultKt.throwOnFailure(result);
        ApiClient apiClient = this.activity.api;
        int usi = this.service.getUsi();
        ApiResult response = apiClient.request("/v1/export-request/" + usi, "POST", this.token, "{}");
        if ((response instanceof OkResult)) {
            return new OkResult(Boolean.TRUE);
        }
        if ((response instanceof FailResult)) {
            return response;
        }
        // Reached only if request returns an ApiResult that is neither OkResult nor FailResult.
        throw new NoWhenBranchMatchedException();
    }
}
