/*
 * Dialog button handler shared by two screens, with the mode fixed by the constructor that ran:
 * the MainActivity constructor sets mode 1 and the ChatActivity one sets mode 0. Mode 0 hands the
 * input field itself, with the token, to SubmitPhoneJob. Any other mode trims the field's text at
 * click time and passes it as a code to promoActivation. Both paths launch in the host activity's
 * lifecycle scope, after casting the activity field back to the type its constructor took.
 */
package app.tasks;

import android.content.DialogInterface;
import android.os.Build;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import ru.taltara.app.ChatActivity;
import ru.taltara.app.MainActivity;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class InputDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AppCompatActivity activity;
    public final String token;
    public final EditText input;

    public InputDialogListener(EditText input, MainActivity activity, String token) {
        mode = 1;
        this.input = input;
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppCompatActivity host = activity;
        switch (mode) {
            case 0: {
                // This cast holds because only the ChatActivity constructor sets mode 0, while the
                // MainActivity constructor sets mode 1 for the cast below.
                ChatActivity chatActivity = (ChatActivity) host;
                Intrinsics.checkNotNullParameter(chatActivity, "this$0");
                String token = this.token;
                Intrinsics.checkNotNullParameter(token, "$token");
                EditText input = this.input;
                Intrinsics.checkNotNullParameter(input, "$input");
                // Manufacturer and model joined by one space, read from Build at click time.
                String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(chatActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubmitPhoneJob(chatActivity, token, input, deviceName, null));
                return;
            }
            default: {
                EditText input = this.input;
                Intrinsics.checkNotNullParameter(input, "$input");
                MainActivity mainActivity = (MainActivity) host;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                String token = this.token;
                Intrinsics.checkNotNullParameter(token, "$token");
                String code = StringsKt.trim((CharSequence) input.getText().toString()).toString();
                // Codes shorter than three characters after trimming are refused with a snackbar.
                // Example: "  ab " trims to "ab", length 2, so nothing is sent, while "abc" is
                // accepted and loading is switched on before the launch.
                if (code.length() < 3) {
                    mainActivity.showSnackbar("Код слишком короткий");
                } else {
                    mainActivity.setLoading(true);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> PromoActivationKt.promoActivation(mainActivity, token, code, (Continuation) c));
                }
                return;
            }
        }
    }

    /**
     * ChatActivity form, mode 0: launches SubmitPhoneJob with the input field and the device name.
     */
    public InputDialogListener(ChatActivity activity, String token, EditText input) {
        mode = 0;
        this.activity = activity;
        this.token = token;
        this.input = input;
    }
}
