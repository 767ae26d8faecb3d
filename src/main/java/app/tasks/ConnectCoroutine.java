/*
 * Starts the tunnel for a main activity, using a given config string and the activity's current
 * appRule. invoke calls create to build a fresh instance, which copies activity and config and
 * records the scope. It then runs invokeSuspend once with Unit. The body never suspends, so it
 * finishes within that single call. A Throwable raised by the start call is caught and returned as
 * the result value instead of propagating, so the result is either Unit or that exception object.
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
class ConnectCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String config;
    public Object scope;

    public
    ConnectCoroutine(MainActivity activity, String config, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.config = config;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ConnectCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        ConnectCoroutine connectCoroutine = new ConnectCoroutine(this.activity, this.config, continuation);
        connectCoroutine.scope = scope;
        return connectCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object outcome;
        // Throws only when the resume value is a failure; invoke passes Unit, so on that path
        // nothing is thrown.
        ResultKt.throwOnFailure(result);
        MainActivity mainActivity = this.activity;
        String config = this.config;
        try {
            TunnelManager.instance.start(mainActivity, config, mainActivity.appRule);
            outcome = Unit.INSTANCE;
        } catch (Throwable error) {
            outcome = ResultKt.createFailure(error);
        }
        // If start threw, for example an IOException, that exception object becomes the return
        // value; otherwise Unit is returned.
        return outcome instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) outcome).exception : outcome;
    }
}
