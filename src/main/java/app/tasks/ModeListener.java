/*
 * Calls the activity's updateCounter whenever the checked radio button changes, ignoring which
 * group and id were chosen.
 */
package app.tasks;

import android.widget.RadioGroup;

import ru.taltara.app.AppsActivity;

public final class ModeListener implements RadioGroup.OnCheckedChangeListener {
    public final AppsActivity activity;

    public ModeListener(AppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        this.activity.updateCounter();
    }
}
