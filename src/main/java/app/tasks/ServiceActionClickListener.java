package app.tasks;

import android.content.DialogInterface;

import androidx.lifecycle.H_2;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

/** Dialog buttons for a service: modes 0 and 2 launch service tasks, the others start the payment flow. */
public final class ServiceActionClickListener implements DialogInterface.OnClickListener {
   public final int mode;
   public final MainActivity activity;
   public final Service service;
   public final String token;

   public ServiceActionClickListener(String token, MainActivity activity, Service service) {
      this.mode = 0;
      this.activity = activity;
      this.token = token;
      this.service = service;
   }

   public ServiceActionClickListener(MainActivity activity, Service service, String token, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.service = service;
      this.token = token;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String token = this.token;
      MainActivity activity = this.activity;
      Service service = this.service;
      switch(this.mode) {
      case 0:
         n1.w_2.j(H_2.e(activity), null, new CodeSendTask(null, token, activity, service), 3);
         return;
      case 1:
         activity.startPaymentFlow(service.getUsi(), token);
         return;
      case 2:
         activity.setLoading(true);
         n1.w_2.j(H_2.e(activity), null, new SwitchEntryTask(null, token, activity, service), 3);
         return;
      default:
         int usi = service.getUsi();
         activity.startPaymentFlow(usi, token);
      }
   }
}
