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
    SubmitPhoneCoroutine(ChatActivity chatActivity, String str, EditText editText, String str2, Continuation continuation) {
        super(2, continuation);
        this.activity = chatActivity;
        this.token = str;
        this.phoneInput = editText;
        this.device = str2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SubmitPhoneCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        EditText editText = this.phoneInput;
        String str = this.device;
        return new SubmitPhoneCoroutine(this.activity, this.token, editText, str, continuation);
    }

    /**
     * Posts phone and device to /v1/profile. On success it returns only the phone field from the
     * response, or an empty string if the field is absent.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            ApiClient apiClient = this.activity.api;
            // The field text is read when the coroutine runs, not when it is created.
            String obj2 = this.phoneInput.getText().toString();
            apiClient.getClass();
            String str = this.token;
            Intrinsics.checkNotNullParameter(str, "token");
            Intrinsics.checkNotNullParameter(obj2, "phone");
            String str2 = this.device;
            Intrinsics.checkNotNullParameter(str2, "device");
            ApiResult send = apiClient.request("/v1/profile", "POST", str, new JSONObject().put("phone", obj2).put("device", str2).toString());
            if (send instanceof OkResult) {
                return new OkResult(((JSONObject) ((OkResult) send).value).optString("phone"));
            }
            if (send instanceof FailResult) {
                return send;
            }
            // Reached only if ApiResult has a subtype other than OkResult and FailResult.
            throw new NoWhenBranchMatchedException();
        } catch (Throwable exception) {
            // Unlike the tasks that use createFailure, exceptions here reach the caller. This
            // includes JSONException from building the body.
            throw rethrow(exception);
        }
    }

    // Пробрасывает проверяемые исключения (JSON) без объявления в сигнатуре.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
