package app.tasks;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

public final class ExportRequestJob extends Z0.f_2 implements f1.p_2 {
    public final MainActivity activity;
    public final String token;
    public final Service service;

    public ExportRequestJob(X0.d_2 continuation, String str, MainActivity mainActivity, Service service) {
        super(continuation);
        this.activity = mainActivity;
        this.token = str;
        this.service = service;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((ExportRequestJob) h((n1.t_2) obj, (X0.d_2) obj2)).j(V0.h_2.a);
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        String str = this.token;
        Service service = this.service;
        return new ExportRequestJob(continuation, str, this.activity, service);
    }

    @Override
    public final Object j(Object obj) {
        String str = this.token;
        U.q_2.F(obj);
        ApiClient apiClient = this.activity.helper;
        int usi = this.service.getUsi();
        ApiResult send = apiClient.send("/v1/export-request/" + usi, "POST", str, "{}");
        if ((send instanceof OkResult)) {
            return new OkResult(Boolean.TRUE);
        }
        if ((send instanceof FailResult)) {
            return send;
        }
        throw new V0.b_2();
    }
}
