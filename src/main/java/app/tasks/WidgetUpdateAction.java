/*
 * Tunnel state callback that refreshes what the user sees. It hands the new state to
 * ShowTunnelState on the activity's UI thread, then refreshes every placed Vidzhet home-screen
 * widget through VpnHelpers.updateWidget.
 */
package app.tasks;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.wireguard.android.backend.Tunnel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ResultKt;
import runnables.ShowTunnelState;
import app.diagnostics.VpnHelpers;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Vidzhet;

public final class WidgetUpdateAction extends Lambda implements Function1 {

    public final MainActivity activity;

    public WidgetUpdateAction(MainActivity mainActivity) {
        super(1);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object newState) {
        Tunnel.State state = (Tunnel.State) newState;
        Intrinsics.checkNotNullParameter(state, "state");
        final MainActivity mainActivity = this.activity;
        // The screen update is requested first, so it still happens if the widget refresh below
        // fails.
        mainActivity.runOnUiThread(new ShowTunnelState(mainActivity, state));
        try {
            Context context = this.activity.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(context, "getApplicationContext(...)");
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, Vidzhet.class));
            Intrinsics.checkNotNull(ids);
            // With no widgets placed nothing is refreshed; otherwise each id is updated in turn.
            if (ids.length != 0) {
                for (int id : ids) {
                    VpnHelpers.updateWidget(context, manager, id);
                }
            }
        } catch (Throwable error) {
            // Errors are dropped, so this listener never throws.
            ResultKt.createFailure(error);
        }
        return Unit.INSTANCE;
    }
}
