/*
 * Holds a context, a duration in seconds and a stats pair in a Runnable. When run, it reports them
 * once through StatsReporter.sendStats, so it can be handed to another thread or executor.
 */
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
    public final long durationSec;
    public final String reason;
    public final Pair stats;

    public
    DisconnectTask(Context context, long durationSec, Pair stats) {
        this.context = context;
        this.durationSec = durationSec;
        this.stats = stats;
        // The reason is fixed here and not taken from the caller, so every instance reports the
        // same disconnect reason.
        this.reason = "отключение";
    }

    @Override
    public final void run() {
        Context context = this.context;
        long durationSec = this.durationSec;
        Pair stats = this.stats;
        String reason = this.reason;
        Intrinsics.checkNotNullParameter(reason, "$reason");
        try {
            // A null context throws here and is swallowed by the catch below, so sendStats is then
            // skipped without any sign to the caller.
            Intrinsics.checkNotNull(context);
            StatsReporter.sendStats(context, false, durationSec, stats, null, null, true, reason, null, null, null);
            return;
        } catch (Throwable error) {
            ResultKt.createFailure(error);
        }
    }
}
