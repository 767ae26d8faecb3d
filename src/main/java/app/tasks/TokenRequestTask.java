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
public final class TokenRequestTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public int label;

    public TokenRequestTask(MainActivity activity, String token, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TokenRequestTask) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TokenRequestTask(this.activity, this.token, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        if (this.label == 0) {
            this.label = 1;
            obj = BuildersKt.withContext(Dispatchers.getIO(), new PlaceOrderCoroutine(this.activity, this.token, null), this);
            if (obj == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return obj;
            }
        }
        MainActivity activity = this.activity;
        activity.setLoading(false);
        if (obj instanceof OkResult) {
            // The order's "name", or PlaceOrderCoroutine's own fallback text.
            activity.showSnackbar((String) ((OkResult) obj).value);
            activity.refreshAccount();
        } else {
            activity.showSnackbar(ErrorMessages.translateError(((FailResult) obj).message));
        }
        return Unit.INSTANCE;
    }
}
