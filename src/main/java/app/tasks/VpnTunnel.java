/*
 * Tunnel with the fixed name kvpn. Each state change is recorded in TunnelManager.state first and
 * then forwarded to TunnelManager.stateListener, if one is set.
 */
package app.tasks;

import com.wireguard.android.backend.Tunnel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class VpnTunnel implements Tunnel {

    @Override
    public final String getName() {
        return "kvpn";
    }

    @Override
    public final void onStateChange(Tunnel.State newState) {
        Intrinsics.checkNotNullParameter(newState, "newState");
        TunnelManager.state = newState;
        Function1 listener = TunnelManager.stateListener;
        if (listener != null) {
            listener.invoke(newState);
        }
    }
}
