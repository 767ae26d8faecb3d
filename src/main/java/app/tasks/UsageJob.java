package app.tasks;

import org.json.JSONObject;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

public final class UsageJob extends Z0.f_2 implements f1.p_2 {
    public final MainActivity activity;
    public final String token;
    public final Service service;

    public UsageJob(X0.d_2 continuation, String str, MainActivity mainActivity, Service service) {
        super(continuation);
        this.activity = mainActivity;
        this.token = str;
        this.service = service;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((UsageJob) h((n1.t_2) obj, (X0.d_2) obj2)).j(V0.h_2.a);
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        String str = this.token;
        Service service = this.service;
        return new UsageJob(continuation, str, this.activity, service);
    }

    @Override
    public final Object j(Object obj) {
        ApiResult request$default;
        String str = this.token;
        U.q_2.F(obj);
        ApiClient apiClient = this.activity.helper;
        int usi = this.service.getUsi();
        // The request carries the token but no method or body, unlike the POST in
        // ExportRequestJob.
        request$default = ApiClient.request$default(apiClient, "/v1/usage/" + usi, null, str, null, 10);
        if (request$default instanceof OkResult) {
            // A reply without "total_h" shows the dash placeholder instead of failing. Failures
            // pass through unchanged, and other result types throw.
            return new OkResult(((JSONObject) ((OkResult) request$default).value).optString("total_h", "—"));
        }
        if ((request$default instanceof FailResult)) {
            return request$default;
        }
        throw new V0.b_2();
    }
}
