/*
 * Coroutine body that sends diagnostics using the activity's application context. invoke creates a
 * copy bound to the given scope, runs it, and returns Unit. Failures inside the body are caught
 * and dropped, so nothing reaches the caller.
 */
package app.tasks;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import app.diagnostics.VpnHelpers;

import android.content.Context;

import ru.taltara.app.MainActivity;

public final class StartupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Set by create to the scope the copy was launched in.
     */
    public Object scope;

    public final MainActivity activity;

    public StartupCoroutine(MainActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        StartupCoroutine coroutine = (StartupCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        // The body's return value is discarded, and invoke yields Unit instead.
        coroutine.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        StartupCoroutine coroutine = new StartupCoroutine(this.activity, completion);
        coroutine.scope = scope;
        return coroutine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Any failure while sending diagnostics is swallowed, not thrown, so the caller continues.
        try {
            // A null context fails the check on the next line and, like any other failure here, is
            // caught below.
            Context applicationContext = this.activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            VpnHelpers.sendDiagnostics(applicationContext);
        } catch (Throwable error) {
            ResultKt.createFailure(error);
        }
        return Unit.INSTANCE;
    }
}
