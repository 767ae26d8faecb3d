/*
 * Uploads a payment receipt for the signed-in user. It sends a JSON body with the file bytes as
 * Base64 plus the file name and amount, POSTed with the token through the activity's ApiClient.
 * invoke runs the body at once on a copy from create. The caller gets either a FailResult from the
 * client or an OkResult carrying Unit.
 */
package app.tasks;

import android.util.Base64;

import org.json.JSONObject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.MainActivity;

/** Отправляет чек об оплате на сервер ({@code /v1/pay-receipt}): файл в Base64, имя файла и сумму. */
public final class SendPayReceipt extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;
    public final String token;
    public final byte[] data;
    public final String name;
    public final String amount;

    public SendPayReceipt(MainActivity activity, String token, byte[] data, String name, String amount, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.data = data;
        this.name = name;
        this.amount = amount;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SendPayReceipt) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SendPayReceipt(activity, token, data, name, amount, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            ApiClient client = this.activity.api;
            // NO_WRAP keeps the Base64 text on one line, with no inserted line breaks. The amount
            // goes as a string, not a number.
            ApiResult response = client.request("/v1/pay-receipt", "POST", this.token,
                    new JSONObject().put("data", Base64.encodeToString(this.data, Base64.NO_WRAP)).put("filename", this.name)
                    .put("amount", this.amount).toString());
            if (response instanceof OkResult) {
                // Whatever the server returned on success is discarded; only the fact of success
                // is kept.
                response = new OkResult(Unit.INSTANCE);
            } else if (!(response instanceof FailResult)) {
                // Any ApiResult type other than OkResult or FailResult ends in
                // NoWhenBranchMatchedException.
                throw new NoWhenBranchMatchedException();
            }
            // A FailResult passes through untouched.
            return response;
        } catch (Throwable thrown) {
            // Resume failures, client errors and JSON errors all propagate as they are, without
            // wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /** Пробрасывает проверяемые исключения (например, JSONException) без обёртки. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
