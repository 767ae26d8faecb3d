package results;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import ru.taltara.app.PayActivity;

/**
 * Result of the file chooser that PayChromeClient opens: the picked files go to the page's
 * waiting callback, which is then cleared.
 */
public final class ResultCallback implements ActivityResultCallback<ActivityResult> {
    public final PayActivity activity;

    public ResultCallback(PayActivity payActivity) {
        this.activity = payActivity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        PayActivity payActivity = this.activity;
        ValueCallback callback = payActivity.filePathCallback;
        if (callback != null) {
            callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData()));
        }
        payActivity.filePathCallback = null;
    }
}
