package app.tasks;

import suspending.CoroutineImpl;
import functions.SuspendFunction2;
import continuation.Continuation;
import coroutines.CoroutineScope;
import result.ResultKt;
import base.Pair;
import base.NoWhenBranch;
import base.Unit;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;

/**
 * Queries /v1/whoami and reduces a success to a Pair of the "ip" and "exit" strings.
 */
public final class WhoamiCoroutine extends CoroutineImpl implements SuspendFunction2 {

    public final MainActivity activity;

    public WhoamiCoroutine(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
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
        // Mask 14 (bits 1 to 3) lets the last three arguments take their default values.
        ApiResult result = ApiClient.request$default(apiClient, "/v1/whoami", null, null, null, 14);
        if (result instanceof ApiSuccess) {
            JSONObject json = (JSONObject) ((ApiSuccess) result).value;
            // optString returns "" for a missing key, so neither part of the pair is null.
            result = new ApiSuccess(new Pair(json.optString("ip"), json.optString("exit")));
        } else if (!(result instanceof ApiFailure)) {
            // A failure passes through unchanged. Any other result type throws.
            throw new NoWhenBranch();
        }
        return result;
    }
}
