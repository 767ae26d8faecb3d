package app.tasks;

import blocks.SuspendBlock;
import continuations.Resumable;
import core.UnitValue;
import coroutines.TaskScope;
import functions.BinaryFunction;
import results.Results;
import ru.taltara.app.MainActivity;

/**
 * Coroutine body that fetches the payment link for one service usi using the given token. Whatever
 * getPaymentLink returns is the coroutine's result.
 */
public final class ServiceCallCoroutine extends SuspendBlock implements BinaryFunction {
    public final MainActivity activity;
    public final String token;
    public final int usi;

    public ServiceCallCoroutine(int i, Resumable continuation, String str, MainActivity mainActivity) {
        super(continuation);
        this.activity = mainActivity;
        this.token = str;
        this.usi = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invoke works on a fresh copy built by create, so separate launches share no state.
        return ((ServiceCallCoroutine) create((TaskScope) obj, (Resumable) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Resumable create(Object obj, Resumable continuation) {
        String str = this.token;
        return new ServiceCallCoroutine(this.usi, continuation, str, this.activity);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resume value carries a failure.
        Results.throwOnFailure(obj);
        return this.activity.helper.getPaymentLink(this.usi, this.token);
    }
}
