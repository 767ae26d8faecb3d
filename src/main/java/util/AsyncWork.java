package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;

import app.tasks.ApiClient;
import app.tasks.StatsReporter;

import kotlin.ResultKt;

import ru.taltara.app.StatReceiver;

/**
 * Background work chosen by kind, run on its own thread. 1 is StatReceiver's periodic check and
 * stats report; 2 reports a failed update install.
 */
public final class AsyncWork implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public AsyncWork(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                // first is the application context, third the pending broadcast; second (the
                // receiver) is not needed. Each step fails on its own, and the broadcast is always
                // finished.
                Context context = (Context) this.first;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.third;
                try {
                    try {
                        StatReceiver.runBackgroundCheck(context);
                    } catch (Throwable error) {
                        ResultKt.createFailure(error);
                    }
                    try {
                        StatsReporter.report(context, null, null, null, null, null);
                    } catch (Throwable error) {
                        ResultKt.createFailure(error);
                    }
                } finally {
                    pendingResult.finish();
                }
                return;
            }
            case 2: {
                // first is the Ustanovshchik receiver, second the auth token, third the installer's
                // message. Errors are swallowed.
                String token = (String) this.second;
                String message = (String) this.third;
                try {
                    new ApiClient().sendLog(token, "error", "update_install_failed", null, message, Build.MANUFACTURER + " " + Build.MODEL);
                } catch (Throwable error) {
                    ResultKt.createFailure(error);
                }
                return;
            }
            default:
                return;
        }
    }
}
