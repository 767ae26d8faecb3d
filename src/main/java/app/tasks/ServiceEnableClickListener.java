/*
 * Confirms turning a service on or off. A click shows the loading state and launches
 * pauseOrResumeService in the activity's lifecycle scope, passing the token, the service and the
 * enable flag.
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

/** Enable/disable confirmation for a service. */
public final class ServiceEnableClickListener implements DialogInterface.OnClickListener {
   public final MainActivity activity;
   /**
    * Passed unchanged to pauseOrResumeService; the listener itself never branches on it.
    */
   public final boolean enable;
   public final String token;
   public final Service service;

   public ServiceEnableClickListener(MainActivity activity, boolean enable, String token, Service service) {
      this.activity = activity;
      this.enable = enable;
      this.token = token;
      this.service = service;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      MainActivity activity = this.activity;
      boolean enable = this.enable;
      String token = this.token;
      Service service = this.service;
      // The click itself does no network work. Everything after setting the loading flag happens
      // inside the launched coroutine, which is cancelled if the activity is destroyed.
      activity.setLoading(true);
      BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> PauseServiceKt.pauseOrResumeService(token, activity, service, enable, (Continuation) c));
   }
}
