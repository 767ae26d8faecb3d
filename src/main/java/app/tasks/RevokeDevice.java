/*
 * Asks the server to revoke one device. It POSTs the device id to the revoke endpoint using the
 * caller's token and the activity's ApiClient. It then maps the reply into an ApiResult whose OK
 * value is a Boolean. invoke runs the body immediately on a fresh copy from create.
 */
package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.DevicesActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Отзывает устройство на сервере ({@code /v1/devices/revoke}). При успехе результат — true,
 *  если сервер не сообщил, что туннель продолжает работать ({@code tunnel_still_works}). */
public final class RevokeDevice extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String token;
    public final DevicesActivity activity;
    public final DeviceInfo device;

    public RevokeDevice(Continuation continuation, String token, DevicesActivity activity, DeviceInfo device) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.device = device;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RevokeDevice) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new RevokeDevice(completion, this.token, this.activity, this.device);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            ApiClient api = activity.api;
            String id = device.id;
            // The body is a JSON object whose only key is "id", set to the device's id.
            ApiResult response = api.request("/v1/devices/revoke", "POST", token, new JSONObject().put("id", id).toString());
            if (response instanceof OkResult) {
                JSONObject json = (JSONObject) ((OkResult) response).value;
                // The payload JSON is replaced by the negated flag. {"tunnel_still_works": true}
                // gives OkResult(false). A reply without the key gives OkResult(true).
                response = new OkResult(Boolean.valueOf(!json.optBoolean("tunnel_still_works", false)));
            } else if (!(response instanceof FailResult)) {
                // Only OkResult and FailResult are expected. Any other ApiResult type throws
                // NoWhenBranchMatchedException.
                throw new NoWhenBranchMatchedException();
            }
            // A FailResult is returned exactly as the client produced it.
            return response;
        } catch (Throwable thrown) {
            // throwOnFailure sits inside the try, so a failed resume value is rethrown here too.
            // So are errors from the request or from JSON building, and checked exceptions are not
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** Пробрасывает проверяемые исключения (например, JSONException) без обёртки. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
