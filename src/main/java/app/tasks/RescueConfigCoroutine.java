/*
 * Coroutine body that asks the API for a replacement configuration. It POSTs "{}" to /v1/rescue/
 * followed by the service's usi, with the token, and turns the reply into an ApiResult that holds
 * just the config string. An OkResult without a non-blank "config" becomes a FailResult with a
 * message, and a FailResult passes through as it is. Unlike ChooseServerCoroutine, invoke returns
 * this result to the caller.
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
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RescueConfigCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Service service;
    public final String token;

    public RescueConfigCoroutine(Continuation continuation, String token, MainActivity activity, Service service) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.service = service;
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object result) {
        ApiResult rescued;
        ResultKt.throwOnFailure(result);
        ApiClient apiClient = this.activity.api;
        int usi = this.service.getUsi();
        // Serves only as a null check on the activity's api field.
        apiClient.getClass();
        String token = this.token;
        Intrinsics.checkNotNullParameter(token, "token");
        ApiResult response = apiClient.request("/v1/rescue/" + usi, "POST", token, "{}");
        if (response instanceof OkResult) {
            // Assumes an OkResult from this endpoint holds a JSONObject; optString returns "" for
            // a missing key, so {"status":"ok"} ends in the failure below.
            String config = ((JSONObject) ((OkResult) response).value).optString("config");
            Intrinsics.checkNotNull(config);
            // isBlank also counts whitespace-only text such as "  " as missing.
            if (StringsKt.isBlank(config)) {
                rescued = new FailResult("Сервер не вернул конфигурацию");
            } else {
                // The new OkResult wraps the config String itself, not the JSONObject.
                rescued = new OkResult(config);
            }
            response = rescued;
        } else if (!(response instanceof FailResult)) {
            throw new NoWhenBranchMatchedException();
        }
        return response;
    }

    @Override // Function2
    public final Object invoke(Object scope, Object completion) {
        return ((RescueConfigCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // SuspendLambda
    public final Continuation create(Object value, Continuation completion) {
        // The scope argument is ignored; the token, activity and service carry over to the new
        // instance.
        return new RescueConfigCoroutine(completion, this.token, this.activity, this.service);
    }
}
