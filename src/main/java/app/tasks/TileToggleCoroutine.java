package app.tasks;

import app.diagnostics.VpnHelpers;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.AppRule;
import ru.taltara.app.TunnelTile;

import settings.SettingsStore;

public final
class TileToggleCoroutine
extends Z0.f_2
implements Function2 {
    public final String name;
    public final int id;
    public final SettingsStore store;
    public final TunnelTile tile;
    public Object value;

    public
    TileToggleCoroutine(String str, int i, SettingsStore settingsStore, TunnelTile tunnelTile, Continuation continuation) {
        super(continuation);
        this.name = str;
        this.id = i;
        this.store = settingsStore;
        this.tile = tunnelTile;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        TileToggleCoroutine tileToggleCoroutine = (TileToggleCoroutine) h((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        tileToggleCoroutine.j(unit);
        return unit;
    }

    @Override
    public final Continuation h(Object obj, Continuation continuation) {
        SettingsStore settingsStore = this.store;
        TunnelTile tunnelTile = this.tile;
        TileToggleCoroutine tileToggleCoroutine = new TileToggleCoroutine(this.name, this.id, settingsStore, tunnelTile, continuation);
        tileToggleCoroutine.value = obj;
        return tileToggleCoroutine;
    }

    @Override
    public final Object j(Object obj) {
        String lookupValue;
        ResultKt.throwOnFailure(obj);
        CoroutineScope coroutineScope = (CoroutineScope) this.value;
        // Builds its own ApiClient because there is no activity to borrow one from.
        ApiClient apiClient = new ApiClient();
        String str = this.name;
        int i = this.id;
        // Asks the server first. On FailResult it falls back to the stored value for the same id.
        ApiResult config = apiClient.getConfig(i, str);
        if (config instanceof OkResult) {
            lookupValue = (String) ((OkResult) config).value;
        } else {
            if (!(config instanceof FailResult)) {
                throw new NoWhenBranchMatchedException();
            }
            lookupValue = this.store.lookupValue(i);
        }
        TunnelTile tunnelTile = this.tile;
        AppRule loadRule = VpnHelpers.loadRule(tunnelTile, str);
        // If neither source yields a value, the tunnel is not started, but the tile is still
        // refreshed.
        if (lookupValue != null) {
            try {
                TunnelManager.instance.start2(tunnelTile, lookupValue, loadRule);
            } catch (Throwable th) {
                // Start failures are dropped so refreshTile always runs.
                ResultKt.createFailure(th);
            }
        }
        int i2 = TunnelTile.DEFAULT_STATE;
        tunnelTile.refreshTile();
        return Unit.INSTANCE;
    }
}
