package app.tasks;

import suspending.CoroutineImpl;
import functions.SuspendFunction2;
import continuation.Continuation;
import coroutines.CoroutineScope;
import result.ResultKt;
import base.Unit;
import intrinsics.Intrinsics;
import app.diagnostics.VpnHelpers;

import android.content.Context;

import ru.taltara.app.MainActivity;

/**
 * Coroutine body that sends diagnostics using the activity's application context.
 */
public final class StartupCoroutine extends CoroutineImpl implements SuspendFunction2 {

    public Object scope;

    public final MainActivity activity;

    public StartupCoroutine(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh copy bound to the scope and runs it at once. The invokeSuspend result is
        // discarded, and Unit is always returned.
        StartupCoroutine coroutine = (StartupCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        coroutine.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        StartupCoroutine cleanupCoroutine = new StartupCoroutine(this.activity, continuation);
        cleanupCoroutine.scope = obj;
        return cleanupCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        // Any failure while sending diagnostics is logged, not thrown, so the caller continues.
        try {
            Context applicationContext = this.activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            VpnHelpers.sendDiagnostics(applicationContext);
        } catch (Throwable th) {
            ResultKt.logError(th);
        }
        return Unit.INSTANCE;
    }
}
