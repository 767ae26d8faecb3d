/*
 * Two-step state machine driven by label. The first pass starts PlaceOrderCoroutine on the IO
 * dispatcher and may suspend. The resumed pass, or the same pass if withContext returns at once,
 * handles the ApiResult on the caller's context.
 */
package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import ru.taltara.app.MainActivity;

/**
 * UI side of "Оформить услугу": runs PlaceOrderCoroutine on IO, then clears loading, shows the
 * returned text and refreshes the account.
 */
public final class PlaceOrderTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    /**
     * 0 means the IO request has not started yet. 1 means its result arrives as invokeSuspend's
     * argument.
     */
    public int label;

    public PlaceOrderTask(MainActivity activity, String token, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PlaceOrderTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PlaceOrderTask(this.activity, this.token, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // On resume, a failure thrown by the IO block is rethrown here, so the task ends before
        // loading is cleared.
        ResultKt.throwOnFailure(result);
        if (this.label == 0) {
            // label is set before withContext, so a resume skips straight to result handling
            // instead of sending a second order.
            this.label = 1;
            result = BuildersKt.withContext(Dispatchers.getIO(), new PlaceOrderCoroutine(this.activity, this.token, null), this);
            // Returning the marker lets the dispatcher resume this task later with the real
            // result.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        MainActivity activity = this.activity;
        activity.setLoading(false);
        if (result instanceof OkResult) {
            // The order's "name", or PlaceOrderCoroutine's own fallback text.
            activity.showSnackbar((String) ((OkResult) result).value);
            activity.refreshAccount();
        } else {
            activity.showSnackbar(ErrorMessages.translateError(((FailResult) result).message));
        }
        return Unit.INSTANCE;
    }
}
