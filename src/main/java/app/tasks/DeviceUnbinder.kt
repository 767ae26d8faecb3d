/*
 * Revokes a device on the IO dispatcher, then updates the devices screen. On success it either
 * logs out and closes the screen, when the revoked device is this one, or reloads the list. On
 * failure it shows the result's message.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.DevicesActivity

suspend fun unbindDevice(
    token: String, activity: DevicesActivity, device: DeviceInfo
) {
    when (val result = withContext(Dispatchers.IO) { revokeDevice(token, activity, device) }) {
        is OkResult<*> -> {
            // False still counts as success: the note is shown and the flow below continues.
            if (result.value == false) {
                activity.subtitleView.text = "Устройство отвязано, но вход ещё не закрыл его туннель — закроется сам в течение получаса"
            }
            if (device.thisDevice) {
                // Logout runs before finish, so the screen closes only after the session is
                // cleared.
                withContext(Dispatchers.IO) { logoutAction(activity) }
                activity.finish()
            } else {
                activity.loadDevices()
            }
        }
        is FailResult -> activity.subtitleView.text = result.message
    }
}

private suspend fun revokeDevice(token: String, activity: DevicesActivity, device: DeviceInfo): Any? = runBody(RevokeDevice(null, token, activity, device))

private suspend fun logoutAction(activity: DevicesActivity): Any? = runBody(LogoutAction(activity, null))
