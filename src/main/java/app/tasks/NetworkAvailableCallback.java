/*
 * Reacts to a network becoming available by reloading the VPN state. When a connection was
 * requested but the tunnel is down, it launches delayedVpnCheck in the scope passed to the
 * constructor.
 */
package app.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

// При появлении сети: если подключение запрошено, а туннель не поднят,
// запускает DelayedVpnCheck.
public final
class NetworkAvailableCallback
extends ConnectivityManager.NetworkCallback {
    public final Context context;
    public final CoroutineScope scope;

    public
    NetworkAvailableCallback(Context context, CoroutineScope scope) {
        this.context = context;
        this.scope = scope;
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        Context context = this.context;
        Intrinsics.checkNotNullExpressionValue(context, "$ctx");
        // restoreState runs before connectRequested is read, so the check sees whatever
        // restoreState sets.
        VpnManager.restoreState(context);
        if (VpnManager.connectRequested) {
            if (!TunnelManager.isUp()) {
                // The check runs in a new coroutine so this callback returns without waiting. It
                // passes the stored context, not the coroutine's own scope.
                BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (coroutineScope, continuation) -> DelayedVpnCheckKt.delayedVpnCheck(this.context, (Continuation) continuation));
            }
        }
    }
}
