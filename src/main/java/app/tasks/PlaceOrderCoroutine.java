package app.tasks;

import suspending.CoroutineImpl;
import functions.SuspendFunction2;
import continuation.Continuation;
import coroutines.CoroutineScope;
import result.ResultKt;
import base.NoWhenBranch;
import base.Unit;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;

/**
 * Places an order by POSTing an empty JSON object to /v1/order with the token.
 */
public final class PlaceOrderCoroutine extends CoroutineImpl implements SuspendFunction2 {

    public final MainActivity activity;

    public final String token;

    public PlaceOrderCoroutine(MainActivity mainActivity, String str, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.token = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PlaceOrderCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PlaceOrderCoroutine(this.activity, this.token, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ApiClient apiClient = this.activity.api;
        String token = this.token;
        ApiResult result = apiClient.request("/v1/order", "POST", token, "{}");
        if (result instanceof ApiSuccess) {
            // On success, only the "name" string is kept. When the key is absent, the fixed
            // fallback text is used.
            result = new ApiSuccess(((JSONObject) ((ApiSuccess) result).value)
                    .optString("name",
                    "\u0423\u0441\u043b\u0443\u0433\u0430 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0430"));
        } else if (!(result instanceof ApiFailure)) {
            // A failure passes through unchanged. Any other result type throws.
            throw new NoWhenBranch();
        }
        return result;
    }
}
