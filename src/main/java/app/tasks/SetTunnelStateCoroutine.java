package app.tasks;

import org.json.JSONObject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final
class SetTunnelStateCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public final Service service;
    public final boolean resume;

    public
    SetTunnelStateCoroutine(Continuation continuation, String str, MainActivity mainActivity, Service service, boolean z) {
        super(2, continuation);
        this.activity = mainActivity;
        this.token = str;
        this.service = service;
        this.resume = z;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SetTunnelStateCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Unlike the tasks that keep the scope, this copy does not store obj.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        Service service = this.service;
        boolean z = this.resume;
        MainActivity mainActivity = this.activity;
        return new SetTunnelStateCoroutine(continuation, this.token, mainActivity, service, z);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // No try/catch here, so exceptions from request propagate to the caller.
        ResultKt.throwOnFailure(obj);
        ApiClient apiClient = this.activity.api;
        int usi = this.service.getUsi();
        apiClient.getClass();
        String str = this.token;
        Intrinsics.checkNotNullParameter(str, "token");
        // resume selects the /v1/resume/ or /v1/pause/ prefix, combined with the service usi. The
        // body is always an empty JSON object.
        ApiResult send = apiClient.request((this.resume ? "/v1/resume/" : "/v1/pause/") + usi, "POST", str, "{}");
        if (send instanceof OkResult) {
            // Success returns the server's status field, or an empty string if absent.
            return new OkResult(((JSONObject) ((OkResult) send).value).optString("status"));
        }
        if (send instanceof FailResult) {
            return send;
        }
        throw new NoWhenBranchMatchedException();
    }
}
