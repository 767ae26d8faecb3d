/*
 * ServiceConnection whose callbacks do nothing, for binding a service without acting on connect or
 * disconnect.
 */
package app.tasks;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class EmptyServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
