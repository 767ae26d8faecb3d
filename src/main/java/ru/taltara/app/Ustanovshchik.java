package ru.taltara.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import java.util.Objects;

import app.settings.SettingsStore;

import kotlin.text.StringsKt;

import util.AsyncWork;
import kotlin.ResultKt;

/**
 * Receives PackageInstaller status callbacks for app updates.
 */
public final class Ustanovshchik extends BroadcastReceiver {

    public static final int NONE = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // -1 means user confirmation is needed and 0 means success, which needs nothing. A missing
        // status defaults to -999 and is reported as a failure.
        int intExtra = intent.getIntExtra("android.content.pm.extra.STATUS", -999);
        if (intExtra != -1) {
            if (intExtra != 0) {
                String stringExtra = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                if (stringExtra == null) {
                    // With no message from the installer, the status code is used as the text.
                    stringExtra = "код " + intExtra;
                }
                try {
                    Toast.makeText(context, "Обновление не установилось: ".concat(stringExtra), 1).show();
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                // Blocked (2) and aborted (3) failures, and messages containing "not allowed", are
                // stored under "otkaz_ustanovki". Other failures are only shown and reported.
                if (intExtra == 3 || intExtra == 2 || StringsKt.contains(stringExtra, "not allowed", true)) {
                    try {
                        SettingsStore settingsStore = new SettingsStore(context);
                        SharedPreferences.Editor editorEdit = ((SharedPreferences) settingsStore.prefs).edit();
                        editorEdit.putString("otkaz_ustanovki", stringExtra);
                        editorEdit.apply();
                    } catch (Throwable th2) {
                        ResultKt.createFailure(th2);
                    }
                }
                try {
                    String token = new SettingsStore(context).getToken();
                    if (token != null) {
                        // Reported on a separate thread, and only when a token is saved.
                        new Thread(new AsyncWork(this, token, stringExtra, 2)).start();
                        return;
                    }
                    return;
                } catch (Throwable th3) {
                    ResultKt.createFailure(th3);
                    return;
                }
            }
            return;
        }
        // From API 33 the typed lookup is used. Older releases use the untyped getParcelableExtra.
        Intent intent2 = Build.VERSION.SDK_INT >= 33 ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
        boolean zAreEqual;
        // Only a confirmation intent aimed at another package is started. A null intent or one
        // pointing back at this app is skipped.
        if (intent2 == null || Objects.equals(intent2.getPackage(), context.getPackageName())) {
            zAreEqual = true;
        } else {
            ComponentName component = intent2.getComponent();
            zAreEqual = Objects.equals(component != null ? component.getPackageName() : null, context.getPackageName());
        }
        // Confirmation intents that grant URI permissions are not started.
        boolean z = ((intent2 != null ? intent2.getFlags() : 0) & 195) != 0;
        if (intent2 == null || zAreEqual || z) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
        intent2.addFlags(268435456);
        try {
            context.startActivity(intent2);
        } catch (Throwable th4) {
            ResultKt.createFailure(th4);
        }
    }
}
