/*
 * Maps a token dialog button to one of four actions by mode. Modes 0 and 1, and any mode not
 * matched by a case, launch coroutines in the activity's lifecycle scope. Mode 2 opens an external
 * link synchronously on the click.
 */
package app.tasks;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import ru.taltara.app.MainActivity;

/** Dialog buttons for the token: mode 2 contacts support in Telegram, the others launch token tasks. */
public final class TokenActionClickListener implements DialogInterface.OnClickListener {
   public final int mode;
   public final MainActivity activity;
   public final String token;

   public TokenActionClickListener(MainActivity activity, String token, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.token = token;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String token = this.token;
      MainActivity activity = this.activity;
      switch(this.mode) {
      case 0:
         // Unlike mode 1, no loading indicator is switched on here.
         BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> PhoneDisconnectorKt.disconnectPhone(activity, token, (Continuation) c));
         return;
      case 1:
         activity.setLoading(true);
         // PlaceOrderTask, like RuleSyncTask below, is passed directly as the coroutine block with
         // a null continuation. launch obtains the real continuation by calling create on it.
         BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlaceOrderTask(activity, token, null));
         return;
      case 2:
         try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/examplesupportbot")));
         } catch (ActivityNotFoundException e) {
            activity.showSnackbar("Напишите в Telegram: @examplesupportbot, код " + token);
         }
         return;
      default:
         // Negative modes and modes above 2 all reach this branch.
         BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RuleSyncTask(activity, token, null));
      }
   }
}
