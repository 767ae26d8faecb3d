package ru.taltara.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;

import app.diagnostics.VpnHelpers;

/**
 * Home-screen widget showing whether the tunnel is up. A tap goes to VidzhetNazhatie.
 */
public final class Vidzhet extends AppWidgetProvider {

    /** Redraws every placed widget from the tunnel's current state. */
    public static void refreshAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, Vidzhet.class));
        if (ids != null) {
            for (int id : ids) {
                VpnHelpers.updateWidget(context, manager, id);
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            VpnHelpers.updateWidget(context, appWidgetManager, id);
        }
    }
}
