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
class ButtonLabelCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public
    ButtonLabelCoroutine(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ButtonLabelCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ButtonLabelCoroutine(this.activity, continuation);
    }

    /**
     * Builds the diagnostic report from the application context with the fixed trigger label.
     * Exceptions are not caught.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        return VpnHelpers.buildDiagnosticReport(applicationContext, "по кнопке");
    }
}
