/*
 * On long press, copies a one-line summary of the app version and build code with the device
 * maker, model and Android release to the clipboard, then echoes it in a snackbar.
 */
package app.tasks

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.view.View
import ru.taltara.app.MainActivity

// Долгое нажатие копирует версию приложения и данные устройства в буфер обмена.

internal class DebugInfoCopier(private val activity: MainActivity) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        val info = "KVPN 1.93 (94), ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"
        activity.getSystemService(Context.CLIPBOARD_SERVICE)
            .let { it as ClipboardManager }
            .setPrimaryClip(ClipData.newPlainText("KVPN", info))
        activity.showSnackbar("Скопировано: $info")
        // Returning true marks the long click as consumed by this listener.
        return true
    }
}
