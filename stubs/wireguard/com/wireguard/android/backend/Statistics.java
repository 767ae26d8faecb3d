/*
 * Stand-in for WireGuard's tunnel library (com.wireguard.android:tunnel), which no registry serves here.
 * Only the members this app calls, and add(), through which the stand-in device is given its counters.
 */
package com.wireguard.android.backend;

import com.wireguard.crypto.Key;

import java.util.LinkedHashMap;
import java.util.Map;

/** Transfer counters and last handshake of each peer of a tunnel. */
public final class Statistics {
    private final Map<Key, PeerStats> stats = new LinkedHashMap<>();

    public synchronized void add(Key key, long rxBytes, long txBytes, long latestHandshakeEpochMillis) {
        stats.put(key, new PeerStats(rxBytes, txBytes, latestHandshakeEpochMillis));
    }

    public synchronized Key[] peers() {
        return stats.keySet().toArray(new Key[0]);
    }

    public synchronized PeerStats peer(Key key) {
        return stats.get(key);
    }

    public synchronized long totalRx() {
        long sum = 0;
        for (PeerStats p : stats.values()) sum += p.rxBytes;
        return sum;
    }

    public synchronized long totalTx() {
        long sum = 0;
        for (PeerStats p : stats.values()) sum += p.txBytes;
        return sum;
    }

    public static final class PeerStats {
        private final long rxBytes;
        private final long txBytes;
        private final long latestHandshakeEpochMillis;

        PeerStats(long rxBytes, long txBytes, long latestHandshakeEpochMillis) {
            this.rxBytes = rxBytes;
            this.txBytes = txBytes;
            this.latestHandshakeEpochMillis = latestHandshakeEpochMillis;
        }

        public long rxBytes() {
            return rxBytes;
        }

        public long txBytes() {
            return txBytes;
        }

        public long latestHandshakeEpochMillis() {
            return latestHandshakeEpochMillis;
        }
    }
}
