/*
 * Asks the server to export a service's config using a code, and returns an ApiResult holding the
 * config text. The request is a POST to /v1/export/ followed by the service's usi, sent with the
 * token and a JSON body carrying the code. A success is unpacked into the config string and a
 * blank config is turned into a failure. A server failure passes through unchanged. invoke creates
 * a fresh instance via create and runs invokeSuspend at once with Unit.
 */
package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class ExportConfigJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Service service;
    public final String token;
    public final String code;

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ExportConfigJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    public ExportConfigJob(Continuation continuation, String token, String code, MainActivity activity,
                           Service service) {
        super(2, continuation);
        this.token = token;
        this.code = code;
        this.activity = activity;
        this.service = service;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ExportConfigJob(completion, token, code, activity, service);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            final ApiClient apiClient = activity.api;
            final int usi = service.getUsi();
            // getClass throws NullPointerException when api is null, so a missing client fails
            // before any request.
            apiClient.getClass();
            final String token = this.token;
            Intrinsics.checkNotNullParameter(token, "token");
            final String code = this.code;
            Intrinsics.checkNotNullParameter(code, "code");
            // Example: usi 7 and code ab12 give the path /v1/export/7 and the body
            // {"code":"ab12"}.
            final ApiResult response = apiClient.request("/v1/export/" + usi, "POST", token, new JSONObject().put("code", code).toString());
            ApiResult outcome;
            if (response instanceof OkResult) {
                // The success value is cast to JSONObject; optString returns an empty string when
                // config is absent, which the blank check below turns into a failure.
                final String config = ((JSONObject) ((OkResult) response).value).optString("config");
                Intrinsics.checkNotNull(config);
                if (StringsKt.isBlank(config)) {
                    outcome = new FailResult("Конфигурация пуста");
                } else {
                    outcome = new OkResult(config);
                }
            } else {
                // Any ApiResult other than the two permitted subclasses ends in
                // NoWhenBranchMatchedException.
                if (!(response instanceof FailResult)) {
                    throw new NoWhenBranchMatchedException();
                }
                outcome = response;
            }
            return outcome;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
