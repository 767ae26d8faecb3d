/*
 * Coroutine body that returns VpnHelpers.buildDiagnosticReport for the activity's application
 * context with the fixed trigger label "по кнопке". invoke builds a fresh instance through create
 * and runs it at once. There is no suspension point.
 */
package app.tasks;

import android.content.Context;

import app.diagnostics.VpnHelpers;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final
class DiagnosticReportCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public
    DiagnosticReportCoroutine(MainActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DiagnosticReportCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new DiagnosticReportCoroutine(this.activity, completion);
    }

    /**
     * Builds the diagnostic report from the application context with the fixed trigger label.
     * Exceptions are not caught.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Context applicationContext = this.activity.getApplicationContext();
        // Throws NullPointerException if the application context is null, before the report is
        // built.
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // The report is returned as it comes from buildDiagnosticReport, and any exception it
        // throws propagates.
        return VpnHelpers.buildDiagnosticReport(applicationContext, "по кнопке");
    }
}
