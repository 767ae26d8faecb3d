/*
 * Uncaught-exception handler that first asks the App to record the crash, then passes the same
 * thread and error to the handler that was installed before it, so the earlier crash handling
 * still runs.
 */
package app.tasks;

import ru.taltara.app.App;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class AppCrashHandler implements Thread.UncaughtExceptionHandler {
    public final App app;
    public final Thread.UncaughtExceptionHandler previousHandler;

    public AppCrashHandler(App app, Thread.UncaughtExceptionHandler previousHandler) {
        this.app = app;
        this.previousHandler = previousHandler;
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable error) {
        App app = this.app;
        Intrinsics.checkNotNullParameter(app, "this$0");
        // Any throwable from reportCrash is caught and dropped, so a failing report cannot stop
        // the chaining below.
        try {
            Intrinsics.checkNotNull(thread);
            Intrinsics.checkNotNull(error);
            app.reportCrash(thread, error);
        } catch (Throwable reportError) {
            ResultKt.createFailure(reportError);
        }
        Thread.UncaughtExceptionHandler previousHandler = this.previousHandler;
        // When there was no earlier handler, nothing more is called and the method just returns.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, error);
        }
    }
}
