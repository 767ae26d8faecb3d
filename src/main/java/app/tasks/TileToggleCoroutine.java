package app.tasks;

import android.content.Context;

import app.diagnostics.VpnHelpers;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import ru.taltara.app.AppRule;
import ru.taltara.app.TunnelTile;

import app.settings.SettingsStore;

public final
class TileToggleCoroutine
extends SuspendLambda
implements Function2<Object, Object, Object> {
    public final String name;
    public final int id;
    public final SettingsStore store;
    public final Context context;
    public Object value;

    public
    TileToggleCoroutine(String str, int i, SettingsStore settingsStore, Context context, Continuation continuation) {
        super(2, continuation);
        this.name = str;
        this.id = i;
        this.store = settingsStore;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        TileToggleCoroutine tileToggleCoroutine = (TileToggleCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        tileToggleCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SettingsStore settingsStore = this.store;
        Context context = this.context;
        TileToggleCoroutine tileToggleCoroutine = new TileToggleCoroutine(this.name, this.id, settingsStore, context, continuation);
        tileToggleCoroutine.value = obj;
        return tileToggleCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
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
            lookupValue = this.store.loadConfig(i);
        }
        Context context = this.context;
        AppRule loadRule = VpnHelpers.loadRule(context, str);
        // If neither source yields a value, the tunnel is not started, but the tile is still
        // refreshed.
        if (lookupValue != null) {
            try {
                TunnelManager.instance.start(context, lookupValue, loadRule);
            } catch (Throwable th) {
                // Start failures are dropped so refreshTile always runs.
                ResultKt.createFailure(th);
            }
        }
        int i2 = TunnelTile.NONE;
        if (context instanceof TunnelTile) ((TunnelTile) context).refreshTile();
        return Unit.INSTANCE;
    }
}
