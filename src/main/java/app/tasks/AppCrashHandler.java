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
    public final void uncaughtException(Thread t, Throwable e) {
        int initFlag = App.initFlag;
        App app = this.app;
        Intrinsics.checkNotNullParameter(app, "this$0");
        // A failure while reporting is swallowed so that it cannot stop the previous handler from
        // being called.
        try {
            Intrinsics.checkNotNull(t);
            Intrinsics.checkNotNull(e);
            app.reportCrash(t, e);
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        Thread.UncaughtExceptionHandler previousHandler = this.previousHandler;
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        }
    }
}
