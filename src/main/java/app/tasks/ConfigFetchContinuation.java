package app.tasks;

import kotlin.Unit;
import ru.taltara.app.MainActivity;

/**
 * Each call to h builds a fresh instance with the same mode, value and activity, so per-run state
 * is never shared between runs.
 */
public final class ConfigFetchContinuation extends Z0.f_2 implements f1.p_2 {
    public final MainActivity activity;
    public final String value;
    public final int mode;

    public ConfigFetchContinuation(int i, X0.d_2 continuation, String str, MainActivity activity) {
        super(continuation);
        this.activity = activity;
        this.value = str;
        this.mode = i;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        return ((ConfigFetchContinuation) h((n1.t_2) obj, (X0.d_2) obj2)).j(Unit.INSTANCE);
    }

    @Override
    public final X0.d_2 h(Object obj, X0.d_2 continuation) {
        String str = this.value;
        return new ConfigFetchContinuation(this.mode, continuation, str, this.activity);
    }

    @Override
    public final Object j(Object obj) {
        U.q_2.F(obj);
        ApiClient apiClient = this.activity.helper;
        String str = ApiClient.activeUrl;
        // The result of switchService is returned directly, using the captured value and mode with
        // 0 as the last argument.
        return apiClient.switchService(this.value, this.mode, 0);
    }
}
