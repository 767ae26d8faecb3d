/*
 * Fetches the profile for a token and reduces the reply to its phone field. invoke builds a fresh
 * instance through create and runs invokeSuspend once. The body issues a GET to /v1/profile
 * through the chat activity's ApiClient and returns without suspending. The result is an OkResult
 * holding the phone string, or the FailResult from the request unchanged.
 */
package app.tasks;

import org.json.JSONObject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.ChatActivity;

public final
class GetProfileCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final ChatActivity activity;
    public final String token;

    public
    GetProfileCoroutine(ChatActivity activity, String token, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((GetProfileCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new GetProfileCoroutine(this.activity, this.token, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        ApiClient apiClient = this.activity.api;
        // Acts as a null check on api: getClass throws NullPointerException if the activity has no
        // client.
        apiClient.getClass();
        String token = this.token;
        Intrinsics.checkNotNullParameter(token, "token");
        ApiResult response = apiClient.request("/v1/profile", "GET", token, null);
        // On success the JSON body is replaced by an OkResult that holds only the phone string;
        // optString gives an empty string when the field is absent, so a missing phone becomes ""
        // rather than null.
        if (response instanceof OkResult) {
            return new OkResult(((JSONObject) ((OkResult) response).value).optString("phone"));
        }
        // A FailResult passes through unchanged; any other ApiResult subtype ends in
        // NoWhenBranchMatchedException.
        if (response instanceof FailResult) {
            return response;
        }
        throw new NoWhenBranchMatchedException();
    }
}
