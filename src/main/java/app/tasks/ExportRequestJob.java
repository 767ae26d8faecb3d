package app.tasks;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

public final class ExportRequestJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public final Service service;

    public ExportRequestJob(Continuation continuation, String str, MainActivity mainActivity, Service service) {
        super(2, continuation);
        this.activity = mainActivity;
        this.token = str;
        this.service = service;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ExportRequestJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String str = this.token;
        Service service = this.service;
        return new ExportRequestJob(continuation, str, this.activity, service);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String str = this.token;
        ResultKt.throwOnFailure(obj);
        ApiClient apiClient = this.activity.api;
        int usi = this.service.getUsi();
        ApiResult send = apiClient.request("/v1/export-request/" + usi, "POST", str, "{}");
        if ((send instanceof OkResult)) {
            return new OkResult(Boolean.TRUE);
        }
        if ((send instanceof FailResult)) {
            return send;
        }
        throw new NoWhenBranchMatchedException();
    }
}
