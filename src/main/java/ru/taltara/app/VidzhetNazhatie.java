package ru.taltara.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import app.settings.SettingsStore;
import app.tasks.TileToggleCoroutine;
import app.tasks.TunnelManager;
import app.tasks.VpnManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

/**
 * Tap on a Vidzhet widget: toggles the tunnel the way the quick-settings tile does, then redraws
 * the widgets.
 */
public final class VidzhetNazhatie extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!"ru.taltara.app.VIDZHET_NAZHATIE".equals(intent.getAction())) {
            return;
        }
        Context appContext = context.getApplicationContext();
        TunnelManager tunnelManager = TunnelManager.instance;
        tunnelManager.ensureBackend(appContext);
        if (TunnelManager.isUp()) {
            // As on the tile, the off stays off, a failed stop is swallowed and the widgets show the actual state.
            VpnManager.dropConnectRequest(new SettingsStore(appContext));
            try {
                tunnelManager.stop(appContext);
            } catch (Throwable error) {
                ResultKt.createFailure(error);
            }
            Vidzhet.refreshAll(appContext);
            return;
        }
        SettingsStore store = new SettingsStore(appContext);
        String token = store.getToken();
        int usi = store.getUsi();
        // Without a session or VPN permission, open the app instead of connecting.
        if (token == null || usi == 0 || VpnService.prepare(appContext) != null) {
            Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(launchIntent);
            }
            return;
        }
        // The config is fetched and the tunnel started off the main thread, by the tile's own
        // coroutine; the broadcast stays pending until it is done.
        BroadcastReceiver.PendingResult pending = goAsync();
        Job job = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TileToggleCoroutine(token, usi, store, appContext, null));
        job.invokeOnCompletion(cause -> {
            Vidzhet.refreshAll(appContext);
            pending.finish();
            return Unit.INSTANCE;
        });
    }
}
