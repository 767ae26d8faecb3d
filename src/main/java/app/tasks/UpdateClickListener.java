package app.tasks;

import android.content.DialogInterface;

import ru.taltara.app.MainActivity;
import ru.taltara.app.Update;

/**
 * Dialog button handler. Both modes pass the same update to the install state, so mode does not
 * change the outcome, and the clicked button index is ignored.
 */
public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Update update;

    public UpdateClickListener(MainActivity mainActivity, Update update, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.update = update;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Update update = this.update;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                int i2 = MainActivity.defaultFlag;
                mainActivity.getInstallState().startUpdate(update);
                break;
            default:
                int i3 = MainActivity.defaultFlag;
                mainActivity.getInstallState().startUpdate(update);
                break;
        }
    }
}
