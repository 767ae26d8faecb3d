/*
 * Resolves a pending WebView JavaScript dialog from a dialog button, choosing confirm or cancel by
 * the mode fixed at construction.
 */
package app.tasks;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Answers a pending JavaScript dialog: mode 1 cancels it, every other mode confirms it. */
public final class JsResultClickListener implements DialogInterface.OnClickListener {
   public final int mode;
   public final JsResult result;

   public JsResultClickListener(JsResult result, int mode) {
      this.mode = mode;
      this.result = result;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Mode 0 and the default branch behave the same and both call confirm. A null result makes
      // the click do nothing in every mode.
      switch(this.mode) {
      case 0:
         JsResult confirmed = this.result;
         if (confirmed != null) {
            confirmed.confirm();
         }
         break;
      case 1:
         JsResult cancelled = this.result;
         if (cancelled != null) {
            cancelled.cancel();
         }
         break;
      default:
         JsResult other = this.result;
         if (other != null) {
            other.confirm();
         }
      }
   }
}
