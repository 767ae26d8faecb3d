package app.tasks;

import android.content.DialogInterface;

import androidx.lifecycle.H_2;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

/** Enable/disable confirmation for a service. */
public final class ServiceEnableClickListener implements DialogInterface.OnClickListener {
   public final MainActivity activity;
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
      activity.setLoading(true);
      n1.w_2.j(H_2.e(activity), null, new ServiceStartCoroutine(null, token, activity, service, enable), 3);
   }
}
