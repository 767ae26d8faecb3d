package app.tasks;

import kotlin.Unit;
import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

/**
 * Each call to create builds a fresh instance with the same mode, value and activity, so per-run state
 * is never shared between runs.
 */
public final class ConfigFetchContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String value;
    public final int mode;

    public ConfigFetchContinuation(int i, Continuation continuation, String str, MainActivity activity) {
        super(2, continuation);
        this.activity = activity;
        this.value = str;
        this.mode = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ConfigFetchContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String str = this.value;
        return new ConfigFetchContinuation(this.mode, continuation, str, this.activity);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ApiClient apiClient = this.activity.api;
        String str = ApiClient.activeUrl;
        // The result of switchService is returned directly, using the captured value and mode with
        // 0 as the last argument.
        return apiClient.switchService(this.value, this.mode, 0);
    }
}
