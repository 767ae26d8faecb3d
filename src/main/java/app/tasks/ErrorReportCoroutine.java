package app.tasks;

import android.os.Build;

import ru.taltara.app.MainActivity;

/**
 * Sends one log entry tagged with the device's manufacturer and model. Errors raised while sending
 * are caught, so a report never fails its caller.
 */
public final class ErrorReportCoroutine extends Z0.f_2 implements f1.p_2 {
    public final MainActivity activity;
    public final Integer code;
    public final String details;
    public final String extraInfo;
    public final boolean isError;
    public Object scope;
    public final String summary;

    public ErrorReportCoroutine(MainActivity mainActivity, String summary, boolean isError, String details, Integer code, String extraInfo, X0.d_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.summary = summary;
        this.isError = isError;
        this.details = details;
        this.code = code;
        this.extraInfo = extraInfo;
    }

    @Override // Z0.f_2
    public final Object j(Object obj) {
        U.q_2.F(obj);
        n1.t_2 coroutineScope = (n1.t_2) this.scope;
        MainActivity mainActivity = this.activity;
        String summary = this.summary;
        boolean isError = this.isError;
        String details = this.details;
        Integer code = this.code;
        String extraInfo = this.extraInfo;
        try {
            ApiClient apiClient = mainActivity.helper;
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
            U.q_2.h(th);
        }
        return V0.h_2.a;
    }

    @Override // f1.p_2
    public final Object c(Object obj, Object continuation) {
        ErrorReportCoroutine errorReportCoroutine = (ErrorReportCoroutine) h((n1.t_2) obj, (X0.d_2) continuation);
        V0.h_2 unit = V0.h_2.a;
        // j's return value is discarded, and c always returns unit.
        errorReportCoroutine.j(unit);
        return unit;
    }

    @Override // Z0.f_2
    public final X0.d_2 h(Object obj, X0.d_2 completion) {
        ErrorReportCoroutine errorReportCoroutine = new ErrorReportCoroutine(this.activity, this.summary, this.isError, this.details, this.code, this.extraInfo, completion);
        // The copy keeps the scope object for j and carries over every report field unchanged.
        errorReportCoroutine.scope = obj;
        return errorReportCoroutine;
    }
}
