package ru.taltara.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.settings.SettingsStore;

import app.tasks.ApiClient;
import app.tasks.ApiResult;
import app.tasks.OkResult;
import app.tasks.VpnManager;

import util.AsyncWork;

public final class StatReceiver extends BroadcastReceiver {

    /**
     * Makes a blocking network call, so it must run off the main thread.
     */
    public static void runBackgroundCheck(Context context) {
        SettingsStore store = new SettingsStore(context);
        String token = store.getToken();
        if (token == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Check at most once every 20 hours.
        if (now - store.prefs.getLong("bg_check", 0L) < 72000000) {
            return;
        }
        // The time is saved before the request, so a failed request also waits out the full 20
        // hours.
        SharedPreferences.Editor editor = store.prefs.edit();
        editor.putLong("bg_check", now);
        editor.apply();
        ApiResult account = new ApiClient().getAccount(token);
        if (account instanceof OkResult) {
            VpnManager.INSTANCE.checkAccountNotices(context, (Account) ((OkResult) account).value, store);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns. The pending result is passed
        // to the worker thread together with the application context.
        BroadcastReceiver.PendingResult result = goAsync();
        Context applicationContext = context.getApplicationContext();
        new Thread(new AsyncWork(applicationContext, this, result, 1)).start();
    }
}
