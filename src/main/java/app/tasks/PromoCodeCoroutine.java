/*
 * Coroutine body that sends a promo code to the backend and turns the reply into a bonus amount.
 * It calls the API directly, with no suspension point. It returns an OkResult holding a Double
 * bonus, or the FailResult exactly as received. For each run, create copies the activity, token
 * and code into a fresh instance.
 */
package app.tasks;

import org.json.JSONObject;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.NoWhenBranchMatchedException;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import ru.taltara.app.MainActivity;

public final class PromoCodeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public final String code;

    public PromoCodeCoroutine(MainActivity activity, String token, String code, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.code = code;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Builds a new instance bound to the given completion and runs it at once, with Unit as
        // the starting result.
        return ((PromoCodeCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PromoCodeCoroutine(this.activity, this.token, this.code, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Rethrows if the coroutine was resumed with a failure before any work.
            ResultKt.throwOnFailure(result);
            ApiClient apiClient = this.activity.api;
            String token = this.token;
            // A null token or code throws NullPointerException before any request is sent.
            Intrinsics.checkNotNullParameter(token, "token");
            String code = this.code;
            Intrinsics.checkNotNullParameter(code, "code");
            // The body is a JSON object with one field, for example {"code":"ABC"}.
            ApiResult response = apiClient.request("/v1/promo", "POST", token, new JSONObject().put("code", code).toString());
            if (response instanceof OkResult) {
                // A missing "bonus" field yields 0.0 rather than a failure. A FailResult passes
                // through unchanged, and any other result type throws.
                response = new OkResult(((JSONObject) ((OkResult) response).value).optDouble("bonus", 0.0d));
            } else if (!(response instanceof FailResult)) {
                throw new NoWhenBranchMatchedException();
            }
            return response;
        } catch (Throwable thrown) {
            // Exceptions from the request or from reading the reply are rethrown unchanged to the
            // coroutine's caller.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
