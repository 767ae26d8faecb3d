/*
 * Dialog button handler that starts installing the given update through the activity's install
 * state. Both mode branches make the same startUpdate call with the same update, so neither the
 * mode nor the pressed button changes the result.
 */
package app.tasks;

import android.content.DialogInterface;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Update;

public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Update update;

    public UpdateClickListener(MainActivity activity, Update update, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.update = update;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Update update = this.update;
        MainActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                activity.getInstallState().startUpdate(update);
                break;
            default:
                activity.getInstallState().startUpdate(update);
                break;
        }
    }
}
