/*
 * Stand-in for WireGuard's tunnel library (com.wireguard.android:tunnel), which no registry serves here.
 * A plain stand-in of the tunnel device: it opens no interface and moves no packets; it keeps the state,
 * the config and the counters it is given. Only the members this app calls.
 */
package com.wireguard.android.backend;

import android.content.Context;

import com.wireguard.config.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** The userspace WireGuard backend. */
public final class GoBackend {
    private final Context context;
    private final Map<String, Config> running = new HashMap<>();
    private final Map<String, Statistics> statistics = new HashMap<>();

    public GoBackend(Context context) {
        this.context = context;
    }

    public synchronized Set<String> getRunningTunnelNames() {
        return new TreeSet<>(running.keySet());
    }

    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return running.containsKey(tunnel.getName()) ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    public synchronized Statistics getStatistics(Tunnel tunnel) {
        Statistics stats = statistics.get(tunnel.getName());
        return stats != null ? stats : new Statistics();
    }

    /** The config the tunnel runs with, or null when it is down. */
    public synchronized Config getConfig(Tunnel tunnel) {
        return running.get(tunnel.getName());
    }

    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        Tunnel.State current = getState(tunnel);
        if (state == Tunnel.State.TOGGLE) {
            state = current == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        }
        if (state == Tunnel.State.UP) {
            if (config == null) {
                throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
            }
            if (android.net.VpnService.prepare(context) != null) {
                throw new BackendException(BackendException.Reason.VPN_NOT_AUTHORIZED);
            }
            running.put(tunnel.getName(), config);
            statistics.put(tunnel.getName(), new Statistics());
        } else {
            running.remove(tunnel.getName());
            statistics.remove(tunnel.getName());
        }
        if (state != current) {
            tunnel.onStateChange(state);
        }
        return state;
    }

    /** The service that holds the VPN interface. */
    public static class VpnService extends android.net.VpnService {
    }
}
