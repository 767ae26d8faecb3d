package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.DevicesActivity;

/** Отзывает устройство на сервере ({@code /v1/devices/revoke}). При успехе результат — true,
 *  если сервер не сообщил, что туннель продолжает работать ({@code tunnel_still_works}). */
public final class RevokeDevice extends Z0.f_2 implements f1.p_2 {

    public final String token;
    public final DevicesActivity activity;
    public final DeviceInfo device;

    public RevokeDevice(X0.d_2 continuation, String str, DevicesActivity activity, DeviceInfo info) {
        super(continuation);
        this.activity = activity;
        this.token = str;
        this.device = info;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((RevokeDevice) h((n1.t_2) obj, (X0.d_2) obj2)).j(V0.h_2.a);
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        return new RevokeDevice(continuation, this.token, this.activity, this.device);
    }

    @Override
    public final Object j(Object obj) {
        try {
            U.q_2.F(obj);
            ApiClient api = activity.api;
            String id = device.id;
            // Only the device id is sent. The token passed to the constructor goes with the
            // request.
            ApiResult result = api.request("/v1/devices/revoke", "POST", token, new JSONObject().put("id", id).toString());
            if (result instanceof OkResult) {
                JSONObject json = (JSONObject) ((OkResult) result).value;
                // A missing "tunnel_still_works" counts as false, so the result is true.
                result = new OkResult(Boolean.valueOf(!json.optBoolean("tunnel_still_works", false)));
            } else if (!(result instanceof FailResult)) {
                // Results other than OkResult or FailResult throw.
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
