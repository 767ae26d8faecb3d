/*
 * Coroutine body that sends one log event through the activity's api, tagged with a level and a
 * device label. invoke builds a fresh copy with create and runs it at once, and create copies
 * every field plus the scope. Because the send's exceptions are swallowed and invoke returns Unit,
 * whoever runs it never sees an error from the send.
 */
package app.tasks;

import android.os.Build;

import ru.taltara.app.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.ResultKt;

public final class LogEventCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    /**
     * Boxed, so an event can be sent without a service id.
     */
    public final Integer usi;
    public final String event;
    public final String detail;
    public final boolean isError;
    /**
     * Set by create to the scope it received; invokeSuspend never reads it.
     */
    public Object scope;
    public final String token;

    public LogEventCoroutine(MainActivity activity, String token, boolean isError, String event, Integer usi, String detail, Continuation completion) {
        super(2, completion);
        this.activity = activity;
        this.token = token;
        this.isError = isError;
        this.event = event;
        this.usi = usi;
        this.detail = detail;
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        MainActivity activity = this.activity;
        String token = this.token;
        boolean isError = this.isError;
        String event = this.event;
        Integer usi = this.usi;
        String detail = this.detail;
        try {
            ApiClient apiClient = activity.api;
            // isError picks the level: true sends "error", false sends "info".
            String level = isError ? "error" : "info";
            StringBuilder sb = new StringBuilder();
            // The label is manufacturer and model joined by one space; for example, manufacturer
            // "Google" and model "Pixel 7" give "Google Pixel 7".
            sb.append(Build.MANUFACTURER);
            sb.append(' ');
            sb.append(Build.MODEL);
            String device = sb.toString();
            // The return value of sendLog is ignored; only a thrown error would matter here.
            apiClient.sendLog(token, level, event, usi, detail, device);
        } catch (Throwable error) {
            // Reporting is best effort; a failure is captured and dropped.
            ResultKt.createFailure(error);
        }
        return Unit.INSTANCE;
    }

    @Override // Function2
    public final Object invoke(Object scope, Object completion) {
        LogEventCoroutine coroutine = (LogEventCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend's return value is discarded, and invoke always returns unit.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override // SuspendLambda
    public final Continuation create(Object scope, Continuation completion) {
        LogEventCoroutine coroutine = new LogEventCoroutine(this.activity, this.token, this.isError, this.event, this.usi, this.detail, completion);
        // The copy keeps the scope object and carries over every report field unchanged.
        coroutine.scope = scope;
        return coroutine;
    }
}
