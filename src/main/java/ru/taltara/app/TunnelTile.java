package ru.taltara.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import app.settings.SettingsStore;

import app.tasks.TileToggleCoroutine;
import app.tasks.TunnelManager;
import app.tasks.VpnManager;

import kotlin.ResultKt;

public final class TunnelTile extends TileService {

    /**
     * getQsTile returns null when the tile is not being listened to, so there is nothing to
     * update.
     */
    public final void refreshTile() {
        Tile qsTile = getQsTile();
        if (qsTile == null) {
            return;
        }
        boolean up = TunnelManager.isUp();
        qsTile.setState(up ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        qsTile.setLabel(up ? "KVPN включён" : "KVPN");
        qsTile.updateTile();
    }

    @Override
    public final void onClick() {
        super.onClick();
        TunnelManager tunnelManager = TunnelManager.instance;
        tunnelManager.ensureBackend(this);
        if (TunnelManager.isUp()) {
            VpnManager.dropConnectRequest(new SettingsStore(this));
            // A failed stop is swallowed. The tile is still redrawn from the tunnel's actual
            // state.
            try {
                tunnelManager.stop(this);
            } catch (Throwable error) {
                ResultKt.createFailure(error);
            }
            refreshTile();
            return;
        }
        SettingsStore store = new SettingsStore(this);
        String token = store.getToken();
        int usi = store.getUsi();
        // Without a session or VPN permission, open the app instead of connecting.
        if (token == null || usi == 0 || VpnService.prepare(this) != null) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From API 34 startActivityAndCollapse takes a PendingIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startActivityAndCollapse(PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    startActivityAndCollapse(launchIntent);
                }
            }
            return;
        }
        // Runs on a background-dispatcher scope that is not tied to the tile's listening
        // lifecycle.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TileToggleCoroutine(token, usi, store, this, null));
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        TunnelManager.instance.ensureBackend(this);
        // Refreshes the tunnel state before drawing, so the tile does not show a stale on or off
        // state.
        TunnelManager.refreshState(null);
        refreshTile();
    }
}
