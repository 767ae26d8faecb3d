/*
 * Coroutine body that tells the API which server was chosen. It POSTs an empty JSON object to
 * /v1/choose/ followed by the service's usi, using the given token, through the activity's
 * ApiClient. Both OkResult and FailResult end in Unit, so the caller gets no outcome back. create
 * copies the captured activity, service and token into a fresh instance, and invoke runs that
 * instance straight away.
 */
package app.tasks;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class ChooseServerCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Service service;
    public final String token;

    public ChooseServerCoroutine(Continuation continuation, String token, MainActivity activity, Service service) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.service = service;
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object result) {
        Unit unit;
        // Rethrows if resumed with a failure; when started through invoke, the result is Unit and
        // passes.
        ResultKt.throwOnFailure(result);
        ApiClient apiClient = this.activity.api;
        int usi = this.service.getUsi();
        // getClass serves only as a null check: if the activity's api field is null, a
        // NullPointerException is thrown here.
        apiClient.getClass();
        String token = this.token;
        Intrinsics.checkNotNullParameter(token, "token");
        // The path is built from the usi, e.g. usi 5 gives "/v1/choose/5", and the body is always
        // "{}".
        ApiResult response = apiClient.request("/v1/choose/" + usi, "POST", token, "{}");
        if (response instanceof OkResult) {
            unit = Unit.INSTANCE;
        } else {
            // Any ApiResult other than these two kinds throws NoWhenBranchMatchedException instead
            // of returning.
            if (!(response instanceof FailResult)) {
                throw new NoWhenBranchMatchedException();
            }
            unit = Unit.INSTANCE;
        }
        return unit;
    }

    @Override // Function2
    public final Object invoke(Object scope, Object completion) {
        ChooseServerCoroutine coroutine = (ChooseServerCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend's return value is discarded, and invoke always returns unit.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override // SuspendLambda
    public final Continuation create(Object value, Continuation completion) {
        // The scope argument is ignored; only the captured fields and the new completion carry
        // over.
        return new ChooseServerCoroutine(completion, this.token, this.activity, this.service);
    }
}
