/*
 * Coroutine body that asks the server to enable auto billing for one service and turns the reply
 * into a result. invokeSuspend sends the request through the activity's api client and then
 * reshapes the reply. An OkResult's JSON payload becomes a boolean, a FailResult passes through
 * unchanged, and any other ApiResult type throws. Every throwable raised on the way, checked ones
 * included, leaves through rethrow.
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

/**
 * Turns auto billing on for the service usi by POSTing {"on":true} to /v1/autobill/<usi>.
 */
public final class AutoBillCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public final String token;

    public final int usi;

    public AutoBillCoroutine(int usi, Continuation continuation, String token, MainActivity activity) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.usi = usi;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AutoBillCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AutoBillCoroutine(this.usi, completion, this.token, this.activity);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            ApiClient apiClient = this.activity.api;
            // For example, usi 42 posts to /v1/autobill/42.
            ApiResult response = apiClient.request("/v1/autobill/" + this.usi, "POST", this.token, new JSONObject().put("on", true).toString());
            if (response instanceof OkResult) {
                // The new OkResult holds the auto_bill flag from the reply, which defaults to true
                // when the key is missing.
                response = new OkResult(((JSONObject) ((OkResult) response).value).optBoolean("auto_bill", true));
            } else if (!(response instanceof FailResult)) {
                throw new NoWhenBranchMatchedException();
            }
            return response;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets the caller write throw rethrow(...).
        throw (T) thrown;
    }
}
