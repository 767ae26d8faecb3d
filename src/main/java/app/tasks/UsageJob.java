package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.NoWhenBranchMatchedException;

public final class UsageJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public final Service service;

    public UsageJob(Continuation continuation, String str, MainActivity mainActivity, Service service) {
        super(2, continuation);
        this.activity = mainActivity;
        this.token = str;
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UsageJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String str = this.token;
        Service service = this.service;
        return new UsageJob(continuation, str, this.activity, service);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ApiResult request$default;
        String str = this.token;
        ResultKt.throwOnFailure(obj);
        ApiClient apiClient = this.activity.api;
        int usi = this.service.getUsi();
        // The request carries the token but no method or body, unlike the POST in
        // ExportRequestJob.
        request$default = apiClient.request("/v1/usage/" + usi, "GET", str, null);
        if (request$default instanceof OkResult) {
            // A reply without "total_h" shows the dash placeholder instead of failing. Failures
            // pass through unchanged, and other result types throw.
            return new OkResult(((JSONObject) ((OkResult) request$default).value).optString("total_h", "—"));
        }
        if ((request$default instanceof FailResult)) {
            return request$default;
        }
        throw new NoWhenBranchMatchedException();
    }
}
