/*
 * Fetches a tunnel config for a token and usi, then starts the tunnel with it and the app rule
 * loaded for that token. Afterwards it refreshes the tile when the context is a TunnelTile. invoke
 * builds a fresh instance via create, runs invokeSuspend once with Unit and returns Unit whatever
 * the body returns. If the server fails, the config saved in the settings store is used instead.
 * If neither gives a config, the tunnel is not started, and a failure inside start is swallowed.
 */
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
    public final String token;
    public final int usi;
    public final SettingsStore store;
    public final Context context;
    public Object scope;

    public
    TileToggleCoroutine(String token, int usi, SettingsStore store, Context context, Continuation continuation) {
        super(2, continuation);
        this.token = token;
        this.usi = usi;
        this.store = store;
        this.context = context;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        TileToggleCoroutine tileToggleCoroutine = (TileToggleCoroutine) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        tileToggleCoroutine.invokeSuspend(unit);
        // The body's return value is discarded; invoke always yields Unit.
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        SettingsStore store = this.store;
        Context context = this.context;
        TileToggleCoroutine tileToggleCoroutine = new TileToggleCoroutine(this.token, this.usi, store, context, continuation);
        tileToggleCoroutine.scope = scope;
        return tileToggleCoroutine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        String config;
        ResultKt.throwOnFailure(result);
        // Each run builds its own ApiClient; none is taken from the caller.
        ApiClient apiClient = new ApiClient();
        String token = this.token;
        int usi = this.usi;
        // Asks the server first. On FailResult it falls back to the stored value for the same usi.
        ApiResult fetched = apiClient.getConfig(usi, token);
        if (fetched instanceof OkResult) {
            config = (String) ((OkResult) fetched).value;
        } else {
            if (!(fetched instanceof FailResult)) {
                throw new NoWhenBranchMatchedException();
            }
            // A null from loadConfig leaves config null, which skips the start below.
            config = this.store.loadConfig(usi);
        }
        Context context = this.context;
        // The rule is loaded for the same token even when the config came from storage.
        AppRule rule = VpnHelpers.loadRule(context, token);
        if (config != null) {
            try {
                TunnelManager.instance.start(context, config, rule);
            } catch (Throwable error) {
                // The start failure is wrapped and discarded, so the tile refresh below still
                // runs.
                ResultKt.createFailure(error);
            }
        }
        // Runs whether or not a config was found or start succeeded, so the tile is refreshed
        // after every attempt.
        if (context instanceof TunnelTile) ((TunnelTile) context).refreshTile();
        return Unit.INSTANCE;
    }
}
