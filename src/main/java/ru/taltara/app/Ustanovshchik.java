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

    @Override
    public final void onReceive(Context context, Intent intent) {
        // -1 means user confirmation is needed and 0 means success, which needs nothing. A missing
        // status defaults to -999 and is reported as a failure.
        int status = intent.getIntExtra("android.content.pm.extra.STATUS", -999);
        if (status != -1) {
            if (status != 0) {
                String message = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                if (message == null) {
                    // With no message from the installer, the status code is used as the text.
                    message = "код " + status;
                }
                try {
                    Toast.makeText(context, "Обновление не установилось: ".concat(message), Toast.LENGTH_LONG).show();
                } catch (Throwable error) {
                    ResultKt.createFailure(error);
                }
                // Blocked (2) and aborted (3) failures, and messages containing "not allowed", are
                // stored under "otkaz_ustanovki". Other failures are only shown and reported.
                if (status == 3 || status == 2 || StringsKt.contains(message, "not allowed", true)) {
                    try {
                        SettingsStore store = new SettingsStore(context);
                        SharedPreferences.Editor editor = store.prefs.edit();
                        editor.putString("otkaz_ustanovki", message);
                        editor.apply();
                    } catch (Throwable error) {
                        ResultKt.createFailure(error);
                    }
                }
                try {
                    String token = new SettingsStore(context).getToken();
                    if (token != null) {
                        // Reported on a separate thread, and only when a token is saved.
                        new Thread(new AsyncWork(this, token, message, 2)).start();
                        return;
                    }
                    return;
                } catch (Throwable error) {
                    ResultKt.createFailure(error);
                    return;
                }
            }
            return;
        }
        // From API 33 the typed lookup is used. Older releases use the untyped getParcelableExtra.
        Intent confirm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class) : (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
        boolean toSelf;
        // Only a confirmation intent aimed at another package is started. A null intent or one
        // pointing back at this app is skipped.
        if (confirm == null || Objects.equals(confirm.getPackage(), context.getPackageName())) {
            toSelf = true;
        } else {
            ComponentName component = confirm.getComponent();
            toSelf = Objects.equals(component != null ? component.getPackageName() : null, context.getPackageName());
        }
        // Confirmation intents that grant URI permissions are not started.
        boolean grantsUri = ((confirm != null ? confirm.getFlags() : 0) & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)) != 0;
        if (confirm == null || toSelf || grantsUri) {
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
        confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(confirm);
        } catch (Throwable error) {
            ResultKt.createFailure(error);
        }
    }
}
