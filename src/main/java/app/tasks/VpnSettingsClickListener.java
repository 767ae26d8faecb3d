/*
 * Handles three dialog buttons by mode: opening the system VPN settings screen, refreshing the
 * account, or opening AppsActivity.
 */
package app.tasks;

import android.content.DialogInterface;
import android.content.Intent;

import kotlin.ResultKt;
import kotlin.Unit;

import ru.taltara.app.AppsActivity;
import ru.taltara.app.MainActivity;

/** Dialog buttons: mode 0 opens the system VPN settings, 1 refreshes the account, others open the app list. */
public final class VpnSettingsClickListener implements DialogInterface.OnClickListener {
   public final int mode;
   public final MainActivity activity;

   public VpnSettingsClickListener(MainActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      MainActivity activity = this.activity;
      switch(this.mode) {
      case 0:
         // The launch is wrapped in the manner of Kotlin's runCatching, so any throwable, not only
         // ActivityNotFoundException, becomes a Result failure. A failure shows a snackbar
         // pointing to the manual settings path instead of letting the exception propagate.
         Object outcome;
         try {
            activity.startActivity(new Intent("android.settings.VPN_SETTINGS"));
            outcome = Unit.INSTANCE;
         } catch (Throwable failure) {
            outcome = ResultKt.createFailure(failure);
         }

         if (outcome instanceof kotlin.Result.Failure) {
            activity.showSnackbar("Не нашёл этот экран — откройте Настройки → Сеть → VPN");
         }
         return;
      case 1:
         activity.refreshAccount();
         return;
      default:
         // Any mode other than 0 or 1 opens the app list. Unlike mode 0, this launch is not
         // wrapped, so an exception from startActivity propagates to the caller.
         activity.startActivity(new Intent(activity, AppsActivity.class));
      }
   }
}
