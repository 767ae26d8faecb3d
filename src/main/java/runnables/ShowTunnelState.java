/*
 * A Runnable that carries a MainActivity and a tunnel state, and applies that state to the screen
 * on whatever thread runs it.
 */
package runnables;

import com.wireguard.android.backend.Tunnel;

import ru.taltara.app.MainActivity;

/**
 * Shows a new tunnel state on the main screen.
 */
public final class ShowTunnelState implements Runnable {
    public final MainActivity activity;
    public final Tunnel.State state;

    public ShowTunnelState(MainActivity activity, Tunnel.State state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public final void run() {
        // Only UP counts as connected, and every other state, null included, passes false.
        MainActivity.setConnectionState(this.activity, this.state == Tunnel.State.UP);
    }
}
