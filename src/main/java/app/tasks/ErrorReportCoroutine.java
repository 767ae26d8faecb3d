package app.tasks;

import android.os.Build;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.ResultKt;

/**
 * Sends one log entry tagged with the device's manufacturer and model. Errors raised while sending
 * are caught, so a report never fails its caller.
 */
public final class ErrorReportCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Integer code;
    public final String details;
    public final String extraInfo;
    public final boolean isError;
    public Object scope;
    public final String summary;

    public ErrorReportCoroutine(MainActivity mainActivity, String summary, boolean isError, String details, Integer code, String extraInfo, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.summary = summary;
        this.isError = isError;
        this.details = details;
        this.code = code;
        this.extraInfo = extraInfo;
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.scope;
        MainActivity mainActivity = this.activity;
        String summary = this.summary;
        boolean isError = this.isError;
        String details = this.details;
        Integer code = this.code;
        String extraInfo = this.extraInfo;
        try {
            ApiClient apiClient = mainActivity.api;
            // isError selects "error" or "info" as the level.
            String level = isError ? "error" : "info";
            StringBuilder sb = new StringBuilder();
            sb.append(Build.MANUFACTURER);
            sb.append(' ');
            sb.append(Build.MODEL);
            // A manufacturer "Acme" and model "X1" give "Acme X1".
            String device = sb.toString();
            apiClient.sendLog(summary, level, details, code, extraInfo, device);
        } catch (Throwable th) {
            // Reporting is best effort; a failure is captured and dropped.
            ResultKt.createFailure(th);
        }
        return Unit.INSTANCE;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object continuation) {
        ErrorReportCoroutine errorReportCoroutine = (ErrorReportCoroutine) create((CoroutineScope) obj, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend's return value is discarded, and invoke always returns unit.
        errorReportCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override // SuspendLambda
    public final Continuation create(Object obj, Continuation completion) {
        ErrorReportCoroutine errorReportCoroutine = new ErrorReportCoroutine(this.activity, this.summary, this.isError, this.details, this.code, this.extraInfo, completion);
        // The copy keeps the scope object for invokeSuspend and carries over every report field unchanged.
        errorReportCoroutine.scope = obj;
        return errorReportCoroutine;
    }
}
