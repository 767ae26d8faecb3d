package app.tasks;

import android.content.DialogInterface;

import ru.taltara.app.MainActivity;

/**
 * Any dismissal of the dialog finishes the activity, including a dismiss made from code.
 */
public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public FinishOnDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
