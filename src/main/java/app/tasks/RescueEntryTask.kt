/*
 * Requests a replacement entry configuration for a service on the IO dispatcher. On success it
 * removes that service's fail_ preference, saves the config string, reconnects the VPN with it and
 * refreshes the account. On failure it shows a prefixed, translated message and logs the raw
 * error.
 */
package app.tasks

import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.taltara.app.MainActivity
import ru.taltara.app.Service

private suspend fun requestRescueConfig(token: String, activity: MainActivity, service: Service): ApiResult = runBody(RescueConfigCoroutine(null, token, activity, service))

suspend fun rescueEntryTask(service: Service, activity: MainActivity, token: String) {
    when (val result = withContext(Dispatchers.IO) { requestRescueConfig(token, activity, service) }) {
        is OkResult<*> -> {
            activity.store.prefs.edit { remove("fail_${service.usi}") }
            // result.value must be a String here; any other type throws a ClassCastException.
            activity.store.saveConfig(service.usi, result.value as String)
            activity.showSnackbar("Выдана новая точка входа — подключаюсь заново")
            activity.logEvent("rescue_ok", service.usi)
            MainActivity.connectVpn(activity, result.value as String)
            activity.refreshAccount()
        }
        is FailResult -> {
            val text = "Не получилось сменить точку входа: ${ErrorMessages.translateError(result.message)}"
            activity.showSnackbar(text)
            activity.logEvent("rescue_failed", service.usi, result.message, true)
        }
    }
}
