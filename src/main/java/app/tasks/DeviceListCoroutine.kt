/*
 * Runs DevicesLoader through runBody on the IO dispatcher, then, back on the caller's context,
 * rebuilds the device list. Each row has a title, a status line and an unbind button.
 */
package app.tasks

import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import ru.taltara.app.DevicesActivity
import ru.taltara.app.R
import kotlin.coroutines.Continuation

/**
 * Loads the device list (DevicesLoader on IO) into DevicesActivity: one row per device with an
 * unbind button whose confirm runs DialogClickListener kind 0. A failure message goes to the
 * subtitle. The continuation argument is unused (launched from Java as a suspend block).
 */
class DeviceListCoroutine(
    private val activity: DevicesActivity,
    private val token: String,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only OkResult and FailResult are handled; any other value leaves the screen as it was.
        when (val result = runBody<Any?>(DevicesLoader(activity, token, null))) {
            is OkResult<*> -> {
                // Cleared before adding, so a reload does not duplicate rows; on failure the old
                // rows stay.
                activity.devicesList.removeAllViews()
                // The casts throw if the value is not a list of DeviceInfo.
                for (device in result.value as List<*>) activity.devicesList.addView(row(device as DeviceInfo))
            }
            is FailResult -> activity.subtitleView.text = result.message
        }
    }

    private fun row(device: DeviceInfo): LinearLayout {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.VERTICAL
        row.setPadding(0, activity.dp(8), 0, activity.dp(8))
        val title = TextView(activity)
        // The current device is marked by a suffix on its name.
        title.text = if (device.thisDevice) device.name + " (это устройство)" else device.name
        title.textSize = 16f
        title.setTextColor(ContextCompat.getColor(activity, R.color.text_primary))
        row.addView(title)
        val details = TextView(activity)
        // Empty fields become null and listOfNotNull drops them. Online, with uptime "3 ч" and
        // everything else empty, gives "в сети · работает 3 ч". Only the online state is always
        // present.
        details.text = listOfNotNull(
            if (device.online) "в сети" else "не в сети",
            "на связи".takeIf { device.naSvyazi },
            device.uptime.takeIf { it.isNotEmpty() }?.let { "работает $it" },
            device.lastSeen.takeIf { it.isNotEmpty() }?.let { "был $it" },
            device.added.takeIf { it.isNotEmpty() }?.let { "добавлено $it" },
            device.version.takeIf { it.isNotEmpty() }?.let { "версия $it" },
            device.net.takeIf { it.isNotEmpty() },
        ).joinToString(" · ")
        details.textSize = 13f
        details.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary))
        row.addView(details)
        val unbind = MaterialButton(activity)
        unbind.text = "Отвязать"
        // Each click builds a new dialog that captures this row's device, so confirming unbinds
        // that device.
        unbind.setOnClickListener {
            AlertDialog.Builder(activity)
                .setTitle("Отвязать устройство?")
                .setMessage(device.name)
                .setPositiveButton("Отвязать", DialogClickListener(activity, device, 0))
                .setNegativeButton("Отмена", null)
                .show()
        }
        row.addView(unbind)
        return row
    }
}
