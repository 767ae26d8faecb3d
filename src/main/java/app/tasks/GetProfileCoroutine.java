package app.tasks;

import org.json.JSONObject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.ChatActivity;

public final
class GetProfileCoroutine
extends Z0.f_2
implements Function2 {
    public final ChatActivity activity;
    public final String token;

    public
    GetProfileCoroutine(ChatActivity chatActivity, String str, Continuation continuation) {
        super(continuation);
        this.activity = chatActivity;
        this.token = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((GetProfileCoroutine) h((CoroutineScope) obj, (Continuation) obj2)).j(Unit.INSTANCE);
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        return new GetProfileCoroutine(this.activity, this.token, continuation);
    }

    /**
     * Fetches /v1/profile and reduces success to the phone string, which is empty if absent.
     * FailResult passes through unchanged. Exceptions are not caught.
     */
    @Override
    public final Object j(Object obj) {
        ResultKt.throwOnFailure(obj);
        ApiClient apiClient = this.activity.api;
        apiClient.getClass();
        String str = this.token;
        Intrinsics.checkNotNullParameter(str, "token");
        ApiResult request = ApiClient.request(apiClient, "/v1/profile", null, str, null, 10);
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
