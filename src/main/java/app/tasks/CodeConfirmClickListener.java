package app.tasks;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.lifecycle.H_2;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Service;

/** Confirms the entered six-digit code and launches the follow-up task. */
public final class CodeConfirmClickListener implements DialogInterface.OnClickListener {
   public final MainActivity activity;
   public final String token;
   public final Service service;
   public final EditText input;

   public CodeConfirmClickListener(MainActivity activity, String token, Service service, EditText input) {
      this.activity = activity;
      this.token = token;
      this.service = service;
      this.input = input;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      MainActivity activity = this.activity;
      String token = this.token;
      Service service = this.service;
      EditText input = this.input;
      String code = m1.d_2.d0(input.getText().toString()).toString();
      if (code.length() != 6) {
         activity.showSnackbar("Код состоит из шести цифр");
      } else {
         activity.setLoading(true);
         n1.w_2.j(H_2.e(activity), null, new ShareConfigCoroutine(null, token, code, activity, service), 3);
      }
   }
}
