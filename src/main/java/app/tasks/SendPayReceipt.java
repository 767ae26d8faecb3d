package app.tasks;

import android.util.Base64;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;

/** Отправляет чек об оплате на сервер ({@code /v1/pay-receipt}): файл в Base64, имя файла и сумму. */
public final class SendPayReceipt extends Z0.f_2 implements f1.p_2 {

    public final MainActivity activity;
    public final String token;
    public final byte[] data;
    public final String name;
    public final String amount;

    public SendPayReceipt(MainActivity activity, String token, byte[] data, String name, String amount, X0.d_2 continuation) {
        super(continuation);
        this.activity = activity;
        this.token = token;
        this.data = data;
        this.name = name;
        this.amount = amount;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((SendPayReceipt) h((n1.t_2) obj, (X0.d_2) obj2)).j(V0.h_2.a);
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        return new SendPayReceipt(activity, token, data, name, amount, continuation);
    }

    @Override
    public final Object j(Object obj) {
        try {
            U.q_2.F(obj);
            ApiClient client = this.activity.helper;
            // The whole file goes in one JSON body as Base64, about 4/3 of its size: a 3 MB
            // receipt sends about 4 MB.
            ApiResult result = client.request("/v1/pay-receipt", "POST", this.token,
                    new JSONObject().put("data", Base64.encodeToString(this.data, 2)).put("filename", this.name)
                    .put("amount", this.amount).toString());
            // Success discards the server's value and yields Unit. A FailResult passes through
            // unchanged.
            if (result instanceof OkResult) {
                result = new OkResult(V0.h_2.a);
            } else if (!(result instanceof FailResult)) {
                // Any other result type throws.
                throw new V0.b_2();
            }
            return result;
        } catch (Throwable thrown) {
            // JSON and other checked exceptions reach the caller unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /** Пробрасывает проверяемые исключения (например, JSONException) без обёртки. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
