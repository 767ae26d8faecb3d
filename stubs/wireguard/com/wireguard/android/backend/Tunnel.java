/*
 * Stand-in for WireGuard's tunnel library (com.wireguard.android:tunnel), which no registry serves here.
 * Only the members this app calls.
 */
package com.wireguard.android.backend;

/** A named tunnel that is told of its state changes. */
public interface Tunnel {
    String getName();

    void onStateChange(State newState);

    enum State { DOWN, TOGGLE, UP }
}
