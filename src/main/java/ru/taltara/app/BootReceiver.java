/*
 * On every broadcast, stats reporting is scheduled; for boot completion only, four stored
 * conditions are then checked in turn (autoconnect, want_connected, a token and a nonzero service
 * id), and when all pass RuleRestoreJob runs on an IO coroutine while the broadcast stays pending.
 */
package ru.taltara.app;

import app.settings.SettingsStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import app.tasks.RuleRestoreJob;
import app.tasks.StatsReporter;

/**
 * Восстанавливает туннель после перезагрузки, если включено автоподключение
 * и туннель был поднят.
 */
public final class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Stats are scheduled before the action check, so any intent delivered here schedules
        // them.
        StatsReporter.scheduleStats(context.getApplicationContext());

        if (!Intrinsics.areEqual(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) return;

        var store = new SettingsStore(context);
        // Autoconnect counts as on when it was never stored, while want_connected counts as off.
        if (!store.prefs.getBoolean("autoconnect", true)) return;
        if (!store.statePrefs.getBoolean("want_connected", false)) return;

        var token = store.getToken();
        if (token == null) return;

        int usi = store.getUsi();
        // A service id of 0 means no service is chosen.
        if (usi == 0) return;

        // goAsync keeps the broadcast open after onReceive returns; its PendingResult is handed to
        // RuleRestoreJob.
        var pending = goAsync();
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RuleRestoreJob(token, usi, store, context, pending, null));
    }
}
