/*
 * Adapts UpdateUi to MainActivity so update code can drive the main screen.
 */
package util;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.UpdateUi;

import ru.taltara.app.MainActivity;

/** UpdateUi of MainActivity: everything goes to the main screen. */
public final class MainActivityUpdateUi implements UpdateUi {
    public final MainActivity activity;

    public MainActivityUpdateUi(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public AppCompatActivity getActivity() {
        return this.activity;
    }

    @Override
    public void setLoading(boolean loading) {
        this.activity.setLoading(loading);
    }

    @Override
    public void showMessage(String text) {
        this.activity.showSnackbar(text);
    }

    /**
     * Progress, actions and messages all become the same plain snackbar, so the screen cannot tell
     * them apart.
     */
    @Override
    public void showProgress(String text) {
        this.activity.showSnackbar(text);
    }

    @Override
    public void showAction(String text) {
        this.activity.showSnackbar(text);
    }

    @Override
    public void logEvent(String event, String detail, boolean isError) {
        // The second argument of MainActivity.logEvent is always null from here; only event,
        // detail and the error flag pass through.
        this.activity.logEvent(event, null, detail, isError);
    }
}
