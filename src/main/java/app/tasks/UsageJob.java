/*
 * A coroutine body that reads usage for a service from /v1/usage/ followed by its usi, sending the
 * given token, and returns the total_h field as an OkResult string. A FailResult from the API is
 * returned unchanged.
 */
package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.NoWhenBranchMatchedException;

public final class UsageJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public final Service service;

    public UsageJob(Continuation continuation, String token, MainActivity activity, Service service) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.service = service;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UsageJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Builds a fresh instance for the new continuation, carrying the same token, activity and
        // service.
        return new UsageJob(completion, this.token, this.activity, this.service);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ApiResult response;
        // Rethrows if the coroutine was resumed with a failure, before the request is sent.
        ResultKt.throwOnFailure(result);
        ApiClient apiClient = this.activity.api;
        int usi = this.service.getUsi();
        // The request is a GET with the token and no body, unlike the POST in
        // ExportRequestJob.
        response = apiClient.request("/v1/usage/" + usi, "GET", this.token, null);
        if (response instanceof OkResult) {
            // The fallback gives "—" when total_h is absent, so a successful reply still yields a
            // string to display.
            return new OkResult(((JSONObject) ((OkResult) response).value).optString("total_h", "—"));
        }
        if ((response instanceof FailResult)) {
            return response;
        }
        // Reached only for an ApiResult that is neither OkResult nor FailResult.
        throw new NoWhenBranchMatchedException();
    }
}
