package app.tasks;

import android.content.DialogInterface;
import android.os.Build;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwnerKt;
import ru.taltara.app.ChatActivity;
import ru.taltara.app.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Shared dialog button handler. The constructor fixes mode, and mode decides which activity type
 * host is cast to.
 */
public final class InputDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final h.i activity;
    public final String token;
    public final EditText input;

    /**
     * MainActivity form, mode 1: checks the entered code and launches PromoActivation.
     */
    public InputDialogListener(EditText editText, MainActivity mainActivity, String token) {
        mode = 1;
        input = editText;
        activity = mainActivity;
        this.token = token;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        h.i host = activity;
        switch (mode) {
            case 0: {
                int marker = ChatActivity.INIT_MARKER;
                ChatActivity chatActivity = (ChatActivity) host;
                Intrinsics.checkNotNullParameter(chatActivity, "this$0");
                String str = token;
                Intrinsics.checkNotNullParameter(str, "$token");
                EditText editText = input;
                Intrinsics.checkNotNullParameter(editText, "$input");
                // The device name is the manufacturer and the model joined by a single space.
                String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
                n1.w_2.j(LifecycleOwnerKt.getLifecycleScope(chatActivity), null, new ChatInputJob(chatActivity, str, editText, deviceName, null), 3);
                return;
            }
            default: {
                int marker = MainActivity.INIT_MARKER;
                EditText editText = input;
                Intrinsics.checkNotNullParameter(editText, "$input");
                MainActivity mainActivity = (MainActivity) host;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                String str = token;
                Intrinsics.checkNotNullParameter(str, "$token");
                String code = StringsKt.trim((CharSequence) editText.getText().toString()).toString();
                // The trimmed code must be at least 3 characters, so " ab " is rejected. Loading
                // is shown only when the job actually starts.
                if (code.length() < 3) {
                    mainActivity.showSnackbar("Код слишком короткий");
                } else {
                    mainActivity.setLoading(true);
                    n1.w_2.j(LifecycleOwnerKt.getLifecycleScope(mainActivity), null, new PromoActivation(mainActivity, str, code, null), 3);
                }
                return;
            }
        }
    }

    /**
     * ChatActivity form, mode 0: launches ChatInputJob with the input field and the device name.
     */
    public InputDialogListener(ChatActivity chatActivity, String token, EditText editText) {
        mode = 0;
        activity = chatActivity;
        this.token = token;
        input = editText;
    }
}
