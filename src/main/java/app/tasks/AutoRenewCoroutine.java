/*
 * Coroutine body for the auto-renew toggle. It suspends once, while AutoBillCoroutine runs on the
 * IO dispatcher, and resumes through invokeSuspend. Then it clears loading and shows a snackbar
 * that matches the outcome. Only on success does it refresh the account.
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
 * UI side of auto-renewal: runs AutoBillCoroutine on IO, then clears loading, shows the outcome and
 * refreshes the account.
 */
public final class AutoRenewCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public final int usi;
    /**
     * State of the resumable body: 0 on first entry, 1 after the IO call has been started.
     */
    public int label;

    public AutoRenewCoroutine(int usi, Continuation continuation, String token, MainActivity activity) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.usi = usi;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AutoRenewCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AutoRenewCoroutine(this.usi, completion, this.token, this.activity);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // On resume label is already 1, so this block is skipped and result holds the value from
        // withContext.
        if (this.label == 0) {
            this.label = 1;
            result = BuildersKt.withContext(Dispatchers.getIO(), new AutoBillCoroutine(this.usi, null, this.token, this.activity), this);
            // A suspension returns the marker; the dispatcher later calls invokeSuspend again with
            // the IO result.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        MainActivity activity = this.activity;
        activity.setLoading(false);
        if (result instanceof OkResult) {
            // The server's "auto_bill" state after the request.
            activity.showSnackbar(Boolean.TRUE.equals(((OkResult) result).value) ? "Автопродление включено" : "Автопродление выключено");
            activity.refreshAccount();
        } else {
            // Any result that is not an OkResult is cast to FailResult, so another type would
            // throw ClassCastException.
            activity.showSnackbar(ErrorMessages.translateError(((FailResult) result).message));
        }
        return Unit.INSTANCE;
    }
}
