/*
 * A coroutine body that links the device with a code. It POSTs code, device and the stored
 * device_id to /v1/link and returns the token from the reply as OkResult. A reply without a usable
 * token becomes a FailResult, and a FailResult from the API passes through unchanged. The
 * activity's store must be initialized before the job runs.
 */
package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;
import app.settings.SettingsStore;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LinkDeviceJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String code;
    public final String device;

    public LinkDeviceJob(MainActivity activity, String code, String device, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.code = code;
        this.device = device;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LinkDeviceJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Copies the captured activity, code and device into a new instance for the given
        // continuation.
        return new LinkDeviceJob(this.activity, this.code, this.device, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            ApiClient apiClient = this.activity.api;
            SettingsStore store = this.activity.store;
            if (store == null) {
                // A null store raises the uninitialized-property exception naming "store", not a
                // NullPointerException.
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            String deviceId = store.getDeviceId();
            // JSONObject.put declares the checked JSONException, which is why this work sits
            // inside the try that rethrows through sneakyThrow.
            JSONObject body = new JSONObject().put("code", this.code).put("device", this.device).put("device_id", deviceId);
            // The request carries no token; the token is what the reply is expected to supply.
            ApiResult response = apiClient.request("/v1/link", "POST", null, body.toString());
            if (response instanceof OkResult) {
                // optString returns an empty string when the key is absent, so a missing token
                // fails the isBlank check just as an empty or whitespace one does.
                String token = ((JSONObject) ((OkResult) response).value).optString("token");
                if (StringsKt.isBlank(token)) {
                    return new FailResult("Сервер не выдал токен");
                }
                return new OkResult(token);
            } else if ((response instanceof FailResult)) {
                return response;
            } else {
                // Reached only for an ApiResult that is neither OkResult nor FailResult.
                throw new NoWhenBranchMatchedException();
            }
        } catch (Throwable thrown) {
            // Anything thrown is rethrown unchanged, so callers see the original exception type
            // rather than a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Пробрасывает исключение как есть, в том числе проверяемое JSONException.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
