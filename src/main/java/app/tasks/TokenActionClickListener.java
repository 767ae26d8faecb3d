package app.tasks;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.H_2;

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
         n1.w_2.j(H_2.e(activity), null, new PhoneDisconnector(activity, token, null), 3);
         return;
      case 1:
         activity.setLoading(true);
         n1.w_2.j(H_2.e(activity), null, new TokenRequestTask(activity, token, null), 3);
         return;
      case 2:
         try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://t.me/examplesupportbot")));
         } catch (ActivityNotFoundException e) {
            activity.showSnackbar("Напишите в Telegram: @examplesupportbot, код " + token);
         }
         return;
      default:
         n1.w_2.j(H_2.e(activity), null, new TokenBackgroundTask(activity, token, null), 3);
      }
   }
}
