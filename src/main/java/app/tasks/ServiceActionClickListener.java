/*
 * Routes a service dialog button to one of four actions chosen by mode, each working on the same
 * activity, service and token. The coroutine actions run in the activity's lifecycle scope and are
 * cancelled with it. The payment action is a plain direct call.
 */
package app.tasks;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

/** Dialog buttons for a service: modes 0, 1 (entrance picker) and 2 launch service tasks, the others start the payment flow. */
public final class ServiceActionClickListener implements DialogInterface.OnClickListener {
   public final int mode;
   public final MainActivity activity;
   public final Service service;
   public final String token;

   /**
    * This shorter constructor fixes mode 0, the codeSendTask action.
    */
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
         // Unlike modes 1 and 2, this path launches without switching on the loading indicator
         // first.
         BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> CodeSendTaskKt.codeSendTask(token, activity, service, (Continuation) c));
         return;
      case 1:
         activity.setLoading(true);
         BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> EntrancePickerKt.entrancePicker(service.getUsi(), token, activity, (Continuation) c));
         return;
      case 2:
         activity.setLoading(true);
         // switchEntryTask is the only task here that receives the coroutine scope s as well as
         // the continuation.
         BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> SwitchEntryTaskKt.switchEntryTask(s, token, activity, service, (Continuation) c));
         return;
      default:
         // Any mode other than 0, 1 or 2, such as 3, lands here and passes the service usi and
         // token to startPaymentFlow without starting a coroutine.
         int usi = service.getUsi();
         activity.startPaymentFlow(usi, token);
      }
   }
}
