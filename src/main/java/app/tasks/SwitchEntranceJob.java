package app.tasks;

import kotlin.Unit;
import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

/**
 * Each call to create builds a fresh instance with the same usi, token and activity, so per-run state
 * is never shared between runs.
 */
public final class SwitchEntranceJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public final int usi;

    public SwitchEntranceJob(int usi, Continuation continuation, String token, MainActivity activity) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.usi = usi;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SwitchEntranceJob) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SwitchEntranceJob(this.usi, continuation, this.token, this.activity);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The result of switchService is returned directly, using the captured token and usi with
        // 0 as the last argument.
        return this.activity.api.switchService(this.token, this.usi, 0);
    }
}
