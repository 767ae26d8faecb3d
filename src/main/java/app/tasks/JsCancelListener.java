/*
 * Dialog cancel listener that cancels the pending JavaScript result when its dialog is dismissed
 * without a button, so the page's alert or confirm call returns instead of waiting. Both mode
 * branches cancel the result in the same way.
 */
package app.tasks;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final JsResult result;

    public JsCancelListener(JsResult result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (this.mode) {
            case 0:
                JsResult result = this.result;
                // With a null result there is nothing to resolve, so nothing happens.
                if (result != null) {
                    result.cancel();
                    break;
                }
                break;
            default:
                JsResult otherResult = this.result;
                if (otherResult != null) {
                    otherResult.cancel();
                    break;
                }
                break;
        }
    }
}
