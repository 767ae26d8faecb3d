package app.tasks;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import ru.taltara.app.MainActivity;

/**
 * Coroutine body that fetches the payment link for one service usi using the given token. Whatever
 * getPaymentLink returns is the coroutine's result.
 */
public final class ServiceCallCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public final int usi;

    public ServiceCallCoroutine(int i, Continuation continuation, String str, MainActivity mainActivity) {
        super(2, continuation);
        this.activity = mainActivity;
        this.token = str;
        this.usi = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invoke works on a fresh copy built by create, so separate launches share no state.
        return ((ServiceCallCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        String str = this.token;
        return new ServiceCallCoroutine(this.usi, continuation, str, this.activity);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resume value carries a failure.
        ResultKt.throwOnFailure(obj);
        return this.activity.api.getPaymentLink(this.usi, this.token);
    }
}
