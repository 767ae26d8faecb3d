/*
 * One dialog click listener shared by two dialogs, where action decides what type target holds: 0
 * goes with a ChatActivity and any other value with an UpdateManager. The which argument is never
 * read, so every button of a dialog using this listener acts the same way.
 */
package app.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import ru.taltara.app.ChatActivity;

// Кнопка диалога: 0 — закрыть экран чата, иначе — открыть настройки
// установки приложений из неизвестных источников.
public
final
class CloseChatOrOpenSourcesListener
implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick and so also fixes which cast of target is valid; a mismatched
     * pair throws ClassCastException on click.
     */
    public final int action;
    public final Object target;

    public
    CloseChatOrOpenSourcesListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object target = this.target;
        switch (this.action) {
            case 0:
                // A null target throws here, before finish is called.
                Intrinsics.checkNotNullParameter((ChatActivity) target, "this$0");
                ((ChatActivity) target).finish();
                return;
            default:
                UpdateManager updateManager = (UpdateManager) target;
                Intrinsics.checkNotNullParameter(updateManager, "this$0");
                Context context = updateManager.activity;
                try {
                    // The per-app unknown-sources screen exists from Android 8.0 (API 26); older
                    // versions get the app details screen instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName())));
                    } else
                        context.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName())));
                }
                catch (Throwable error) {
                    // A failure to start the screen, for example ActivityNotFoundException when
                    // nothing handles the intent, is wrapped and dropped, so the click then does
                    // nothing.
                    ResultKt.createFailure(error);
                }
                return;
        }
    }
}
