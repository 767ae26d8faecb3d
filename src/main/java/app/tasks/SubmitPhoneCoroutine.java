/*
 * Submits the phone number typed into an EditText, together with a device label, to /v1/profile
 * with POST and a token. It returns the phone the server sends back. invoke builds a fresh
 * instance via create and runs the body once. The reply becomes an OkResult holding only the phone
 * string, and a FailResult passes through unchanged. JSON exceptions escape unwrapped through
 * rethrow.
 */
package app.tasks;

import android.widget.EditText;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

import ru.taltara.app.ChatActivity;

public final
class SubmitPhoneCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final ChatActivity activity;
    public final String device;
    public final EditText phoneInput;
    public final String token;

    public
    SubmitPhoneCoroutine(ChatActivity activity, String token, EditText phoneInput, String device, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.phoneInput = phoneInput;
        this.device = device;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SubmitPhoneCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SubmitPhoneCoroutine(this.activity, this.token, this.phoneInput, this.device, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            ApiClient apiClient = this.activity.api;
            // The text is read when the body runs, not when the coroutine was created, so edits
            // made between launch and execution are included.
            String phone = this.phoneInput.getText().toString();
            apiClient.getClass();
            String token = this.token;
            // A null token, phone or device fails at these checks, before any request is made.
            Intrinsics.checkNotNullParameter(token, "token");
            Intrinsics.checkNotNullParameter(phone, "phone");
            String device = this.device;
            Intrinsics.checkNotNullParameter(device, "device");
            // Body example: phone "123" and device "M X1" give {"phone":"123","device":"M X1"}.
            ApiResult response = apiClient.request("/v1/profile", "POST", token, new JSONObject().put("phone", phone).put("device", device).toString());
            if (response instanceof OkResult) {
                // optString returns an empty string when the reply has no phone field, so the
                // OkResult then holds "".
                return new OkResult(((JSONObject) ((OkResult) response).value).optString("phone"));
            }
            if (response instanceof FailResult) {
                return response;
            }
            // Any ApiResult other than OkResult or FailResult ends here.
            throw new NoWhenBranchMatchedException();
        } catch (Throwable exception) {
            throw rethrow(exception);
        }
    }

    // Пробрасывает проверяемые исключения (JSON) без объявления в сигнатуре.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
