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
 * Turns auto billing on for the id by POSTing {"on":true} to /v1/autobill/<id>.
 */
public final class AutoBillCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public final String token;

    public final int id;

    public AutoBillCoroutine(int i10, Continuation continuation, String str, MainActivity mainActivity) {
        super(2, continuation);
        this.activity = mainActivity;
        this.token = str;
        this.id = i10;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AutoBillCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AutoBillCoroutine(this.id, continuation, this.token, this.activity);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Everything is wrapped so that checked exceptions, such as JSONException from put, escape
        // unchecked.
        try {
            ResultKt.throwOnFailure(obj);
            ApiClient apiClient = this.activity.api;
            String token = this.token;
            // For example, id 42 posts to /v1/autobill/42.
            ApiResult result = apiClient.request("/v1/autobill/" + this.id, "POST", token, new JSONObject().put("on", true).toString());
            if (result instanceof OkResult) {
                // A success is reduced to "auto_bill", which counts as true when the key is
                // missing.
                result = new OkResult(((JSONObject) ((OkResult) result).value).optBoolean("auto_bill", true));
            } else if (!(result instanceof FailResult)) {
                throw new NoWhenBranchMatchedException();
            }
            return result;
        } catch (Throwable thrown) {
            // rethrow always throws. The outer throw only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
