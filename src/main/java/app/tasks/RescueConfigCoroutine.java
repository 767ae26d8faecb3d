package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

/**
 * Posts to /v1/rescue/<usi> and returns either an OkResult holding the config string or a
 * FailResult.
 */
public final class RescueConfigCoroutine extends Z0.f_2 implements f1.p_2 {
    public final MainActivity activity;
    public final Service service;
    public final String token;

    public RescueConfigCoroutine(X0.d_2 continuation, String token, MainActivity mainActivity, Service service) {
        super(continuation);
        this.activity = mainActivity;
        this.token = token;
        this.service = service;
    }

    @Override // Z0.f_2
    public final Object j(Object obj) {
        ApiResult rescued;
        U.q_2.F(obj);
        ApiClient apiClient = this.activity.helper;
        int usi = this.service.getUsi();
        apiClient.getClass();
        String token = this.token;
        g1.h_2.e(token, "token");
        ApiResult result = apiClient.send("/v1/rescue/" + usi, "POST", token, "{}");
        if (result instanceof OkResult) {
            // optString gives an empty string when "config" is absent, never null.
            String config = ((JSONObject) ((OkResult) result).value).optString("config");
            g1.h_2.b(config);
            // When this check holds, a FailResult replaces the OkResult. Callers never receive the
            // raw JSON object.
            if (m1.l_2.I(config)) {
                rescued = new FailResult("Сервер не вернул конфигурацию", 6, null);
            } else {
                rescued = new OkResult(config);
            }
            result = rescued;
        } else if (!(result instanceof FailResult)) {
            // A result that is neither OkResult nor FailResult throws.
            throw new V0.b_2();
        }
        return result;
    }

    @Override // f1.p_2
    public final Object c(Object obj, Object continuation) {
        return ((RescueConfigCoroutine) h((n1.t_2) obj, (X0.d_2) continuation)).j(V0.h_2.a);
    }

    @Override // Z0.f_2
    public final X0.d_2 h(Object obj, X0.d_2 completion) {
        return new RescueConfigCoroutine(completion, this.token, this.activity, this.service);
    }
}
