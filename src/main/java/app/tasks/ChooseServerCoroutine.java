package app.tasks;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

/**
 * Posts an empty JSON body to /v1/choose/<usi>, so usi 3 gives "/v1/choose/3".
 */
public final class ChooseServerCoroutine extends Z0.f_2 implements f1.p_2 {
    public final MainActivity activity;
    public final Service service;
    public final String token;

    public ChooseServerCoroutine(X0.d_2 continuation, String token, MainActivity mainActivity, Service service) {
        super(continuation);
        this.activity = mainActivity;
        this.token = token;
        this.service = service;
    }

    @Override // Z0.f_2
    public final Object j(Object obj) {
        V0.h_2 unit;
        U.q_2.F(obj);
        ApiClient apiClient = this.activity.helper;
        int usi = this.service.getUsi();
        apiClient.getClass();
        String token = this.token;
        g1.h_2.e(token, "token");
        ApiResult result = apiClient.send("/v1/choose/" + usi, "POST", token, "{}");
        // OkResult and FailResult both end as the same unit, so the caller cannot tell whether the
        // choice succeeded. Any other result type throws.
        if (result instanceof OkResult) {
            unit = V0.h_2.a;
        } else {
            if (!(result instanceof FailResult)) {
                throw new V0.b_2();
            }
            unit = V0.h_2.a;
        }
        return unit;
    }

    @Override // f1.p_2
    public final Object c(Object obj, Object continuation) {
        ChooseServerCoroutine chooseServerCoroutine = (ChooseServerCoroutine) h((n1.t_2) obj, (X0.d_2) continuation);
        V0.h_2 unit = V0.h_2.a;
        // j's return value is discarded, and c always returns unit.
        chooseServerCoroutine.j(unit);
        return unit;
    }

    @Override // Z0.f_2
    public final X0.d_2 h(Object obj, X0.d_2 completion) {
        return new ChooseServerCoroutine(completion, this.token, this.activity, this.service);
    }
}
