/*
 * Coroutine body that asks the server, with no token, which address the client appears to have,
 * then maps the reply. An OkResult's JSON becomes a Pair of its ip and exit strings, and a
 * FailResult passes through unchanged. Any other ApiResult type throws
 * NoWhenBranchMatchedException.
 */
package app.tasks;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.Pair;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;

public final class WhoamiCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public WhoamiCoroutine(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((WhoamiCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new WhoamiCoroutine(this.activity, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        ApiClient apiClient = this.activity.api;
        // GET without token or body, the values the defaults would give.
        ApiResult response = apiClient.request("/v1/whoami", "GET", null, null);
        if (response instanceof OkResult) {
            JSONObject json = (JSONObject) ((OkResult) response).value;
            // optString does not throw on a missing key, so a reply that lacks ip or exit still
            // yields a Pair, with optString's default in that slot.
            response = new OkResult(new Pair(json.optString("ip"), json.optString("exit")));
        } else if (!(response instanceof FailResult)) {
            throw new NoWhenBranchMatchedException();
        }
        return response;
    }
}
