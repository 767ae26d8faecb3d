package runnables;

import com.wireguard.android.backend.Tunnel;

import ru.taltara.app.MainActivity;

/**
 * Shows a new tunnel state (second) on the main screen (first).
 */
public final class DispatchRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public DispatchRunnable(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = (MainActivity) this.first;
        Tunnel.State state = (Tunnel.State) this.second;
        MainActivity.setConnectionState(activity, state == Tunnel.State.UP);
    }
}
