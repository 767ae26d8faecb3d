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

/**
 * Sends a promo code to /v1/promo. A successful reply becomes an OkResult holding the bonus as a
 * double.
 */
public final class PromoCodeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public final String code;

    public PromoCodeCoroutine(MainActivity mainActivity, String str, String str2, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.token = str;
        this.code = str2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PromoCodeCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String str = this.token;
        String str2 = this.code;
        return new PromoCodeCoroutine(this.activity, str, str2, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            ApiClient apiClient = this.activity.api;
            String str = this.token;
            // token and code must be non-null; these checks throw otherwise.
            Intrinsics.checkNotNullParameter(str, "token");
            String str2 = this.code;
            Intrinsics.checkNotNullParameter(str2, "code");
            ApiResult result = apiClient.request("/v1/promo", "POST", str, new JSONObject().put("code", str2).toString());
            if (result instanceof OkResult) {
                // A missing "bonus" field yields 0.0 rather than a failure. A FailResult passes
                // through unchanged, and any other result type throws.
                result = new OkResult(((JSONObject) ((OkResult) result).value).optDouble("bonus", 0.0d));
            } else if (!(result instanceof FailResult)) {
                throw new NoWhenBranchMatchedException();
            }
            return result;
        } catch (Throwable th) {
            // Every throwable, checked ones included, is rethrown as it is rather than wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
