package app.tasks;

import ru.taltara.app.MainActivity;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that fetches the account for a token. It makes the same call as ProfileFetchJob.
 */
public final class ConfigFetchJob extends Z0.f_2 implements Function2 {
    public final String token;
    public final MainActivity activity;

    @Override
    public final Continuation h(Object value, Continuation continuation) {
        return new ConfigFetchJob(activity, token, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ConfigFetchJob) h((CoroutineScope) scope, (Continuation) continuation)).j(Unit.INSTANCE);
    }

    public ConfigFetchJob(MainActivity mainActivity, String token, Continuation continuation) {
        super(continuation);
        activity = mainActivity;
        this.token = token;
    }

    /**
     * A failed resumption result is rethrown first; otherwise getAccount's result is returned
     * unchanged.
     */
    @Override
    public final Object j(Object result) {
        ResultKt.throwOnFailure(result);
        return activity.helper.getAccount(token);
    }
}
