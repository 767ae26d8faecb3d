package app.tasks;

import android.widget.RadioGroup;

import ru.taltara.app.AppsActivity;

public final class ModeListener implements RadioGroup.OnCheckedChangeListener {
    public final AppsActivity activity;

    public ModeListener(AppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        int i2 = AppsActivity.NONE;
        AppsActivity appsActivity = this.activity;
        appsActivity.updateCounter();
    }
}
