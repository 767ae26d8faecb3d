/*
 * Coroutine body run through runBody by loadPayLink. It reads the activity's api when it runs and
 * passes amount and token to getPaymentLink without checks. Exceptions from that call are not
 * caught, so they propagate out of the body.
 */
package app.tasks;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import ru.taltara.app.MainActivity;

/**
 * Coroutine body that fetches the payment link for the given amount using the given token. Whatever
 * getPaymentLink returns is the coroutine's result.
 */
public final class PaymentLinkCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String token;
    public final int amount;

    public PaymentLinkCoroutine(int amount, Continuation continuation, String token, MainActivity activity) {
        super(2, continuation);
        this.activity = activity;
        this.token = token;
        this.amount = amount;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PaymentLinkCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Ignores the scope value; the copy carries amount, token and activity so that invoke can run
     * it once.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PaymentLinkCoroutine(this.amount, completion, this.token, this.activity);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return this.activity.api.getPaymentLink(this.amount, this.token);
    }
}
