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
    GetProfileCoroutine(ChatActivity chatActivity, String str, Continuation continuation) {
        super(2, continuation);
        this.activity = chatActivity;
        this.token = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GetProfileCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GetProfileCoroutine(this.activity, this.token, continuation);
    }

    /**
     * Fetches /v1/profile and reduces success to the phone string, which is empty if absent.
     * FailResult passes through unchanged. Exceptions are not caught.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ApiClient apiClient = this.activity.api;
        apiClient.getClass();
        String str = this.token;
        Intrinsics.checkNotNullParameter(str, "token");
        ApiResult request = apiClient.request("/v1/profile", "GET", str, null);
        if (request instanceof OkResult) {
            // optString never returns null here, so OkResult always holds a string.
            return new OkResult(((JSONObject) ((OkResult) request).value).optString("phone"));
        }
        if (request instanceof FailResult) {
            return request;
        }
        throw new NoWhenBranchMatchedException();
    }
}
