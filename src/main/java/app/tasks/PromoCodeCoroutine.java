package app.tasks;

import org.json.JSONObject;

import blocks.SuspendBlock;
import checks.Checks;
import continuations.Resumable;
import core.UnitValue;
import core.UnmatchedBranchException;
import coroutines.TaskScope;
import functions.BinaryFunction;
import results.Results;
import ru.taltara.app.MainActivity;

/**
 * Sends a promo code to /v1/promo. A successful reply becomes an OkResult holding the bonus as a
 * double.
 */
public final class PromoCodeCoroutine extends SuspendBlock implements BinaryFunction {
    public final MainActivity activity;
    public final String token;
    public final String code;

    public PromoCodeCoroutine(MainActivity mainActivity, String str, String str2, Resumable continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.token = str;
        this.code = str2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PromoCodeCoroutine) create((TaskScope) obj, (Resumable) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Resumable create(Object obj, Resumable continuation) {
        String str = this.token;
        String str2 = this.code;
        return new PromoCodeCoroutine(this.activity, str, str2, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            Results.throwOnFailure(obj);
            ApiClient apiClient = this.activity.helper;
            String str = this.token;
            // token and code must be non-null; these checks throw otherwise.
            Checks.requireParameter(str, "token");
            String str2 = this.code;
            Checks.requireParameter(str2, "code");
            ApiResult result = apiClient.request("/v1/promo", "POST", str, new JSONObject().put("code", str2).toString());
            if (result instanceof OkResult) {
                // A missing "bonus" field yields 0.0 rather than a failure. An ErrorResult passes
                // through unchanged, and any other result type throws.
                result = new OkResult(((JSONObject) ((OkResult) result).value).optDouble("bonus", 0.0d));
            } else if (!(result instanceof ErrorResult)) {
                throw new UnmatchedBranchException();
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
