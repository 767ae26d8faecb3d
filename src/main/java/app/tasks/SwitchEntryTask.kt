/*
 * Switches a service to a new entry point. If the tunnel is up it is stopped first, and any
 * exception from stop is swallowed. The switch job then runs on the IO dispatcher. On success the
 * new config is saved, and the VPN reconnects only if it was connected before.
 */
package app.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Service

private suspend fun switchEntryJob(token: String, activity: MainActivity, service: Service): ApiResult = runBody(SwitchEntryJob(null, token, activity, service))

suspend fun switchEntryTask(
    scope: CoroutineScope,
    token: String,
    activity: MainActivity,
    service: Service,
) {
    // Recorded before the stop, so the reconnect at the end reflects the state before the switch.
    val wasConnected = TunnelManager.isUp()
    if (wasConnected) {
        runCatching { TunnelManager.instance.stop(activity) }
    }
    when (val result = withContext(Dispatchers.IO) { switchEntryJob(token, activity, service) }) {
        is OkResult<*> -> {
            activity.store.saveConfig(service.usi, result.value as String)
            activity.setLoading(false)
            activity.logEvent("switch_ok", service.usi)
            activity.showSnackbar("Точка входа изменена")
            activity.refreshAccount()
            if (wasConnected) MainActivity.connectVpn(activity, result.value as String)
        }
        is FailResult -> {
            activity.setLoading(false)
            activity.showSnackbar(ErrorMessages.translateError(result.message))
        }
    }
}
