package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;
import storage.SettingsStore;

public final class LinkDeviceJob extends Z0.f_2 implements f1.p_2 {
    public final MainActivity activity;
    public final String code;
    public final String device;

    public LinkDeviceJob(MainActivity mainActivity, String str, String str2, X0.d_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.code = str;
        this.device = str2;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((LinkDeviceJob) h((n1.t_2) obj, (X0.d_2) obj2)).j(V0.h_2.a);
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        String str = this.code;
        String str2 = this.device;
        return new LinkDeviceJob(this.activity, str, str2, continuation);
    }

    @Override
    public final Object j(Object obj) {
        try {
            String str = this.code;
            String str2 = this.device;
            U.q_2.F(obj);
            ApiClient apiClient = this.activity.helper;
            SettingsStore settingsStore = this.activity.store;
            if (settingsStore == null) {
                g1.h_2.g("store");
                throw null;
            }
            String deviceId = settingsStore.getDeviceId();
            // The body carries the code, the device value and the stored device id. JSONObject.put
            // can throw the checked JSONException.
            JSONObject put = new JSONObject().put("code", str).put("device", str2).put("device_id", deviceId);
            ApiResult request$default = ApiClient.request$default(apiClient, "/v1/link", "POST", null, put.toString(), 4);
            if (request$default instanceof OkResult) {
                String optString = ((JSONObject) ((OkResult) request$default).value).optString("token");
                // A success reply whose token fails this check becomes a failure with a
                // user-facing message instead of an OkResult.
                if (m1.l_2.I(optString)) {
                    return new FailResult("Сервер не выдал токен", 6, null);
                }
                return new OkResult(optString);
            } else if ((request$default instanceof FailResult)) {
                return request$default;
            } else {
                throw new V0.b_2();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Пробрасывает исключение как есть, в том числе проверяемое JSONException.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so a checked exception gets past the compiler.
        // The RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
