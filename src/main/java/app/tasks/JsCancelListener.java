package app.tasks;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Cancels the pending JS dialog when its AlertDialog is dismissed without a button. Otherwise the
 * page's alert or confirm call would never get an answer. Both modes act the same, and a null
 * result is ignored.
 */
public final class JsCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final JsResult result;

    public JsCancelListener(JsResult result, int i) {
        this.mode = i;
        this.result = result;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                JsResult jsResult = this.result;
                if (jsResult != null) {
                    jsResult.cancel();
                    break;
                }
                break;
            default:
                JsResult jsResult2 = this.result;
                if (jsResult2 != null) {
                    jsResult2.cancel();
                    break;
                }
                break;
        }
    }
}
