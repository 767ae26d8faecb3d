/*
 * Restarts the tunnel for a main activity with a given config string. invoke builds a new instance
 * with create, which copies activity and config and records the scope, and runs the body once with
 * Unit. The body does not suspend, so the whole restart happens in that call. The result is Unit
 * on success or the Throwable that start threw, never a thrown exception.
 */
package app.tasks;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final
class ReconnectCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String config;
    public Object scope;

    public
    ReconnectCoroutine(MainActivity activity, String config, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.config = config;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReconnectCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        ReconnectCoroutine reconnectCoroutine = new ReconnectCoroutine(this.activity, this.config, continuation);
        reconnectCoroutine.scope = scope;
        return reconnectCoroutine;
    }

    /**
     * Same steps as ConnectCoroutine: start with the activity's current appRule, with exceptions
     * captured rather than thrown.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        Object outcome;
        // Throws only when the resume value is a failure; invoke passes Unit, so on that path
        // nothing is thrown here.
        ResultKt.throwOnFailure(result);
        MainActivity mainActivity = this.activity;
        String config = this.config;
        try {
            TunnelManager.instance.start(mainActivity, config, mainActivity.appRule);
            outcome = Unit.INSTANCE;
        } catch (Throwable error) {
            outcome = ResultKt.createFailure(error);
        }
        // Because the exception is returned instead of thrown, the coroutine completes normally
        // with that object as its value, even when start fails.
        return outcome instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) outcome).exception : outcome;
    }
}
