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

/**
 * Queries /v1/whoami and reduces a success to a Pair of the "ip" and "exit" strings.
 */
public final class WhoamiCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public WhoamiCoroutine(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((WhoamiCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new WhoamiCoroutine(this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ApiClient apiClient = this.activity.api;
        // GET without token or body, the values the defaults would give.
        ApiResult result = apiClient.request("/v1/whoami", "GET", null, null);
        if (result instanceof OkResult) {
            JSONObject json = (JSONObject) ((OkResult) result).value;
            // optString returns "" for a missing key, so neither part of the pair is null.
            result = new OkResult(new Pair(json.optString("ip"), json.optString("exit")));
        } else if (!(result instanceof FailResult)) {
            // A failure passes through unchanged. Any other result type throws.
            throw new NoWhenBranchMatchedException();
        }
        return result;
    }
}
