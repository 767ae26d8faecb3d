/*
 * Coroutine body that places an order by POSTing an empty JSON object to /v1/order with the user's
 * token, then maps the reply. An OkResult's payload becomes the order's name string, and a
 * FailResult passes through unchanged. Any other ApiResult type throws
 * NoWhenBranchMatchedException. There is no catch, so exceptions from the request propagate
 * directly.
 */
package app.tasks;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;

public final class PlaceOrderCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public final String token;

    public PlaceOrderCoroutine(MainActivity activity, String token, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PlaceOrderCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PlaceOrderCoroutine(this.activity, this.token, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        ApiClient apiClient = this.activity.api;
        ApiResult response = apiClient.request("/v1/order", "POST", this.token, "{}");
        if (response instanceof OkResult) {
            // When the reply lacks a name, the fixed default string on the following lines is used
            // instead, so the Ok payload is still a string.
            response = new OkResult(((JSONObject) ((OkResult) response).value)
                    .optString("name",
                    "\u0423\u0441\u043b\u0443\u0433\u0430 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0430"));
        } else if (!(response instanceof FailResult)) {
            throw new NoWhenBranchMatchedException();
        }
        return response;
    }
}
