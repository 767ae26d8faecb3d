/*
 * At startup the previous default uncaught-exception handler is wrapped in AppCrashHandler, stats
 * reporting is scheduled and the VPN manager is initialised; reportCrash builds the masked crash
 * text, logs it, stores it and sends it.
 */
package ru.taltara.app;

import app.settings.SettingsStore;

import kotlin.ResultKt;

import kotlin.Result.Failure;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import kotlin.text.StringsKt;

import app.tasks.ApiClient;
import app.tasks.AppCrashHandler;
import app.tasks.OkResult;
import app.tasks.StatsReporter;
import app.tasks.VpnManager;

/**
 * Installs a crash handler. A crash is kept in the settings store with secrets masked and
 * reported to the API; the stored report is cleared once the API accepts it.
 */
public final class App extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        var defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler(this, defaultHandler));

        StatsReporter.scheduleStats(this);

        // A throwable from VPN initialisation is caught so application startup carries on.
        try { VpnManager.init(this); } catch (Throwable e) { ResultKt.createFailure(e); }
    }

    public final void reportCrash(Thread thread, Throwable ex) {
        var store = new SettingsStore(this);
        var sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        // Masking runs on the whole trace before truncation; e.g. "PrivateKey = abc" becomes
        // "PrivateKey = ***" and "?token=xyz&a=1" becomes "?token=***&a=1".
        var trace = sw.toString()
            .replaceAll("(?i)(PrivateKey\\s*=\\s*)\\S+", "$1***")
            .replaceAll("(?i)(PresharedKey\\s*=\\s*)\\S+", "$1***")
            .replaceAll("(?i)([?&](?:k|token|secret|password)=)[^&\\s\"']+", "$1***")
            .replaceAll("(?i)(Bearer\\s+)[A-Za-z0-9._-]+", "$1***");
        // Only the first 3000 characters of the masked trace are kept, and the thread line is
        // placed in front of them.
        var message = "поток " + thread.getName() + "\n" + StringsKt.take(trace, 3000);
        Log.e("KVPN", "падение приложения\n" + message);
        // The report is stored before sending, so it stays saved if the send throws.
        store.setPendingCrashReport(message);

        Object report;
        try {
            report = new ApiClient().sendLog(
                store.getToken(), "error", "app_crash", null,
                message, Build.MANUFACTURER + " " + Build.MODEL
            );
        } catch (Throwable e) {
            report = ResultKt.createFailure(e);
        }
        // A caught exception becomes a Failure, which maps to null here; only an OkResult clears
        // the stored report.
        if ((report instanceof Failure ? null : report) instanceof OkResult) store.setPendingCrashReport(null);
    }
}
