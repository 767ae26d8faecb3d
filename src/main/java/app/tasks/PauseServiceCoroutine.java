/*
 * Coroutine body behind pauseOrResumeService. It posts an empty JSON object to the pause or resume
 * endpoint for one service and reshapes the reply. On success the value becomes an OkResult
 * holding the reply's "status" string, and a FailResult is passed back unchanged.
 */
package app.tasks;

import org.json.JSONObject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final
class PauseServiceCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public final Service service;
    public final boolean resume;

    public
    PauseServiceCoroutine(Continuation continuation, String token, MainActivity activity, Service service, boolean resume) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.service = service;
        this.resume = resume;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PauseServiceCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Unlike the tasks that keep the scope, this copy does not store scope.
     */
    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        Service service = this.service;
        boolean resume = this.resume;
        MainActivity activity = this.activity;
        return new PauseServiceCoroutine(continuation, this.token, activity, service, resume);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // No try/catch here, so exceptions from request propagate to the caller.
        ResultKt.throwOnFailure(result);
        ApiClient apiClient = this.activity.api;
        // For example, resume false with usi 42 gives the path "/v1/pause/42", and resume true
        // gives "/v1/resume/42".
        int usi = this.service.getUsi();
        apiClient.getClass();
        String token = this.token;
        // A null token throws here, before any request is sent.
        Intrinsics.checkNotNullParameter(token, "token");
        ApiResult response = apiClient.request((this.resume ? "/v1/resume/" : "/v1/pause/") + usi, "POST", token, "{}");
        if (response instanceof OkResult) {
            // optString returns an empty string when "status" is missing, so this OkResult never
            // holds null.
            return new OkResult(((JSONObject) ((OkResult) response).value).optString("status"));
        }
        if (response instanceof FailResult) {
            return response;
        }
        // Reached only if request returns an ApiResult that is neither OkResult nor FailResult.
        throw new NoWhenBranchMatchedException();
    }
}
