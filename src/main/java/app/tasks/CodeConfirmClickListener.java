/*
 * Handles the confirm button of a code-entry dialog. It reads the text field and checks its
 * length. A valid code is handed, with the token and service, to shareConfigCoroutine in the
 * activity's lifecycle scope. A code of the wrong length only shows a snackbar and starts nothing.
 */
package app.tasks;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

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
      // Surrounding whitespace is trimmed first, so " 123456 " passes as six characters; only the
      // length is checked, not that each character is a digit.
      String code = StringsKt.trim(input.getText().toString()).toString();
      if (code.length() != 6) {
         activity.showSnackbar("Код состоит из шести цифр");
      } else {
         activity.setLoading(true);
         // lifecycleScope ties the coroutine to the activity, so it is cancelled when the activity
         // is destroyed. The lambda captures the local copies of the fields and the trimmed code.
         BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> ShareConfigKt.shareConfigCoroutine(activity, token, code, service, (Continuation) c));
      }
   }
}
