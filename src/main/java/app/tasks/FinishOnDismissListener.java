/*
 * Closes the MainActivity as soon as the dialog this listener is attached to is dismissed, however
 * it was dismissed; the dialog argument itself is not used.
 */
package app.tasks;

import android.content.DialogInterface;

import ru.taltara.app.MainActivity;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public FinishOnDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
