package app.tasks;

import android.content.Context;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

// Отправляет статистику с причиной «отключение»; ошибки отправки игнорируются.
public final
class DisconnectTask
implements Runnable {
    public final Context context;
    public final long delayMillis;
    public final String reason;
    public final Pair listener;

    public
    DisconnectTask(Context context, long j, Pair listener) {
        this.context = context;
        this.delayMillis = j;
        this.listener = listener;
        // The reason is fixed. Every run reports the same disconnect label.
        this.reason = "отключение";
    }

    @Override
    public final void run() {
        Context context = this.context;
        long j = this.delayMillis;
        Pair listener = this.listener;
        String str = this.reason;
        Intrinsics.checkNotNullParameter(str, "$reason");
        StatsReporter statsReporter = StatsReporter.INSTANCE;
        try {
            // A null context throws here. The catch below swallows it, so nothing is sent and the
            // caller sees no error.
            Intrinsics.checkNotNull(context);
            StatsReporter.sendStats(context, false, j, listener, null, null, true, str, null, null, null);
            return;
        } catch (Throwable th) {
            // Send errors are dropped, so run never throws.
            ResultKt.createFailure(th);
        }
    }
}
